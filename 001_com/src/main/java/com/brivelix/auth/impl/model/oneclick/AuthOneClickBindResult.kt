/*
 * Sealed outcomes of a one-click bind attempt.
 */
package com.brivelix.auth.impl.model.oneclick

/** 一键登录 绑定 结果 */
sealed interface AuthOneClickBindResult {
    /**
     * Only this outcome carries a token.
     */
    data class Success(
        val token: String,
    ) : AuthOneClickBindResult

    data object Cancelled : AuthOneClickBindResult

    data object UseSmsBinding : AuthOneClickBindResult

    /**
     * The message may be null, so callers need a fallback text.
     */
    data class Failed(
        val message: String?,
    ) : AuthOneClickBindResult
}
