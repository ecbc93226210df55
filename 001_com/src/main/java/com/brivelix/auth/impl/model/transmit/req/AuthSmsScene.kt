/*
 * Holds the string codes sent as the scene of an SMS code request.
 */
package com.brivelix.auth.impl.model.transmit.req

object AuthSmsScene {
    /**
     * 登录
     */
    const val LOGIN = "1"

    /**
     * 绑定手机
     */
    const val BIND_MOBILE = "2"
}
