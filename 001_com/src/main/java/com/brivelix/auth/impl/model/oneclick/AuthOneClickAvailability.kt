/*
 * Sealed states of one-click login availability, so a `when` over them can cover every case
 * without an else branch.
 */
package com.brivelix.auth.impl.model.oneclick

/** 一键登录 可用性 */
sealed interface AuthOneClickAvailability {
    data object Unknown : AuthOneClickAvailability

    data object Checking : AuthOneClickAvailability

    data object Available : AuthOneClickAvailability

    /**
     * Only this state carries data; message defaults to null.
     */
    data class Unavailable(
        val reason: AuthOneClickUnavailableReason,
        val message: String? = null,
    ) : AuthOneClickAvailability
}
