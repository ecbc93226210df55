/*
 * Represents a WeChat center login outcome: tokens were issued, or a mobile binding is still
 * required.
 */
package com.brivelix.auth.impl.model.domain

import com.brivelix.auth.impl.model.transmit.resp.CenterAuthTokenResp

internal sealed class AuthWechatCenterLoginResult {
    data class LoggedIn(
        val tokenResp: CenterAuthTokenResp,
    ) : AuthWechatCenterLoginResult()

    data class NeedBindMobile(
        val wechatCode: String,
    ) : AuthWechatCenterLoginResult()
}
