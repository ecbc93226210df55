/*
 * Builds a center session from a token response and returns null when accessToken is null or
 * blank. For example, "  " yields null. Every other field is copied across without checks.
 */
package com.brivelix.auth.impl.domain

import com.brivelix.auth.impl.model.domain.CenterTokenSession
import com.brivelix.auth.impl.model.transmit.resp.CenterAuthTokenResp

internal fun CenterAuthTokenResp.toCenterTokenSession(): CenterTokenSession? {
    val token = accessToken?.takeIf { it.isNotBlank() } ?: return null
    return CenterTokenSession(
        userId = userId,
        accessToken = token,
        refreshToken = refreshToken,
        expiresTime = expiresTime,
        brivelixOpenId = brivelixOpenId,
        brivelixUnionId = brivelixUnionId,
        openId = openId,
        unionId = unionId,
        mobile = mobile,
        appAuthCode = appAuthCode,
        isReturn = this.isReturn
    )
}
