/*
 * Delegates directly to requestCenterLogin and returns its result.
 */
package com.brivelix.auth.impl.login

/**
 * 使用令牌请求中心登录。
 */
internal suspend fun AuthLoginManager.loginCenterDeferred(token: String): AuthLoginManager.CenterLoginResult {
    return requestCenterLogin(token)
}
