/*
 * Moves tenant token data between three forms: the network response, the domain session and the
 * stored entity. The response and the entity map to a session only when the access token is
 * non-blank; otherwise the result is null. The session maps back to an entity stamped with the
 * current time. centerUserId and tenantId for the response mapping are supplied by the caller.
 */
package com.brivelix.auth.impl.domain

import com.brivelix.auth.impl.model.domain.TenantTokenSession
import com.brivelix.auth.impl.model.entity.TenantTokenSessionEntity
import com.brivelix.auth.impl.model.transmit.resp.TenantAuthTokenResp

internal fun TenantAuthTokenResp.toTenantTokenSession(
    centerUserId: Long,
    tenantId: String
): TenantTokenSession? {
    val token = accessToken?.takeIf { it.isNotBlank() } ?: return null
    return TenantTokenSession(
        centerUserId = centerUserId,
        tenantId = tenantId,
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

/**
 * Delegates straight to toTenantTokenSession, so a refreshed response follows the same
 * null-on-blank-token rule and uses the caller's ids.
 */
internal fun TenantAuthTokenResp.toRefreshedTenantTokenSession(
    centerUserId: Long,
    tenantId: String
): TenantTokenSession? {
    return toTenantTokenSession(
        centerUserId = centerUserId,
        tenantId = tenantId
    )
}

internal fun TenantTokenSessionEntity.toTenantTokenSession(): TenantTokenSession? {
    // Here accessToken is non-nullable, so only blankness is checked; a stored empty token loads
    // as null.
    val token = accessToken.takeIf { it.isNotBlank() } ?: return null
    return TenantTokenSession(
        centerUserId = centerUserId,
        tenantId = tenantId,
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

/**
 * updatedAtMillis comes from the clock at conversion time, not from the session, so the entity
 * records when this mapping ran.
 */
internal fun TenantTokenSession.toTenantTokenSessionEntity(): TenantTokenSessionEntity {
    return TenantTokenSessionEntity(
        centerUserId = centerUserId,
        tenantId = tenantId,
        userId = userId,
        accessToken = accessToken,
        refreshToken = refreshToken,
        expiresTime = expiresTime,
        brivelixOpenId = brivelixOpenId,
        brivelixUnionId = brivelixUnionId,
        openId = openId,
        unionId = unionId,
        mobile = mobile,
        appAuthCode = appAuthCode,
        isReturn = isReturn,
        updatedAtMillis = System.currentTimeMillis()
    )
}
