/*
 * Delegates directly to requestWechatCenterLogin with the authorization code.
 */
package com.brivelix.auth.impl.login

/**
 * 使用微信授权码请求中心登录。
 */
internal suspend fun AuthLoginManager.loginWechatCenterDeferred(code: String): AuthLoginManager.WechatCenterLoginResult {
    return requestWechatCenterLogin(code)
}
