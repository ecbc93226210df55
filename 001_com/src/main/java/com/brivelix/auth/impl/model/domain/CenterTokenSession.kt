/*
 * Holds a center token session where only the access token is non-null; all other fields may be
 * null.
 */
package com.brivelix.auth.impl.model.domain

data class CenterTokenSession(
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
