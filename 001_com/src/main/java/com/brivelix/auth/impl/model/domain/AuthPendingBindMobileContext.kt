/*
 * Keeps a pending mobile-bind WeChat code, expired once elapsed time reaches its deadline.
 */
package com.brivelix.auth.impl.model.domain

internal data class AuthPendingBindMobileContext(
    val wechatCode: String,
    val expiresAtElapsedRealtimeMillis: Long,
) {
    fun isExpired(elapsedRealtimeMillis: Long): Boolean = elapsedRealtimeMillis >= expiresAtElapsedRealtimeMillis
}
