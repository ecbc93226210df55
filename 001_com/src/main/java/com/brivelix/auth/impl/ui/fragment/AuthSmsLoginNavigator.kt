/*
 * Navigation actions an SMS login screen host provides: finish, cancel, switch to WeChat.
 */
package com.brivelix.auth.impl.ui.fragment

/**
 * 短信登录页向宿主容器请求导航动作的内部契约。
 */
internal interface AuthSmsLoginNavigator {
    fun finishLogin()
    fun cancelLogin()
    fun startWechatLogin()
}
