/*
 * Sealed outcomes of a one-click login attempt.
 */
package com.brivelix.auth.impl.model.oneclick

/** 一键登录 登录 结果 */
sealed interface AuthOneClickLoginResult {
    /**
     * Only this outcome carries a token.
     */
    data class Success(
        val token: String,
    ) : AuthOneClickLoginResult

    data object Cancelled : AuthOneClickLoginResult

    data object UseSmsLogin : AuthOneClickLoginResult

    /**
     * The message may be null, so callers need a fallback text.
     */
    data class Failed(
        val message: String?,
    ) : AuthOneClickLoginResult
}
