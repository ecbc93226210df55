package com.brivelix.auth.impl.model.entity

/**
 * Only centerUserId, tenantId, accessToken and updatedAtMillis are required; every other field may
 * be null.
 */
data class TenantTokenSessionEntity(
    val centerUserId: Long,
    val tenantId: String,
    val userId: Long?,
    val accessToken: String,
    val refreshToken: String?,
    val expiresTime: Long?,
    val brivelixOpenId: String?,
    val brivelixUnionId: String?,
    val openId: String?,
    val unionId: String?,
    val mobile: String?,
    val appAuthCode: String?,
    val isReturn: Boolean?,
    val updatedAtMillis: Long,
)
