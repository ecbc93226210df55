/*
 * Login status, where a logged-in state may still lack a user id.
 */
package com.brivelix.auth.api.model

sealed interface AuthLoginState {
    data object Unknown : AuthLoginState
    data object LoggedOut : AuthLoginState
    data class LoggedIn(val centerUserId: Long?) : AuthLoginState
}
