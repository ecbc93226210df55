/*
 * Converts a WeChat login token response into a result the caller can branch on. Code 0 becomes
 * LoggedIn after checking that a usable token exists. Code 1002000011 becomes NeedBindMobile with
 * the trimmed WeChat code, reported as code 0. Other codes keep their code and message and have
 * null data. A blank WeChat code throws before the response is read.
 */
package com.brivelix.auth.impl.domain

import com.brivelix.auth.impl.model.domain.AuthWechatCenterLoginResult
import com.brivelix.auth.impl.model.transmit.resp.CenterAuthTokenResp

internal fun com.brivelix.common.model.transmit.ApiResponse<CenterAuthTokenResp>.toAuthWechatCenterLoginResponse(
    wechatCode: String
): com.brivelix.common.model.transmit.ApiResponse<AuthWechatCenterLoginResult> {
    val normalizedWechatCode = wechatCode.trim()
    require(normalizedWechatCode.isNotBlank()) { "Wechat authorization code must not be blank." }
    val loginResult = when (code) {
        0 -> {
            val tokenResp = checkNotNull(data) { "Wechat login token response must not be null." }
            // The result is discarded; the call only checks the token, and error throws
            // IllegalStateException when accessToken is missing or blank.
            tokenResp.toCenterTokenSession()
                ?: error("Wechat login response must contain a usable center token.")
            AuthWechatCenterLoginResult.LoggedIn(tokenResp = tokenResp)
        }

        1002000011 -> AuthWechatCenterLoginResult.NeedBindMobile(wechatCode = normalizedWechatCode)
        else -> null
    }
    return com.brivelix.common.model.transmit.ApiResponse(
        code = if (loginResult is AuthWechatCenterLoginResult.NeedBindMobile) 0 else code,
        message = message,
        data = loginResult
    )
}
