/*
 * Holds a tenant token session; center user id, tenant id and access token are required, every
 * other field is nullable.
 */
package com.brivelix.auth.impl.model.domain

data class TenantTokenSession(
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
)
