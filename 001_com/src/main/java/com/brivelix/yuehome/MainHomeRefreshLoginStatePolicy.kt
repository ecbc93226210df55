/*
 * Turns a stream of login states into a home refresh reason, or null. It compares each state with
 * the last LoggedIn or LoggedOut state it saw.
 */
package com.brivelix.yuehome

import com.brivelix.auth.api.model.AuthLoginState
import com.brivelix.home.api.HomeRefreshReason

class MainHomeRefreshLoginStatePolicy {
    private var lastStableLoginState: AuthLoginState? = null

    fun onLoginStateChanged(state: AuthLoginState): HomeRefreshReason? {
        return when (state) {
            // Unknown neither triggers a refresh nor replaces the remembered state.
            AuthLoginState.Unknown -> null

            AuthLoginState.LoggedOut -> {
                // A first LoggedOut, with nothing remembered yet, gives null. Only logging out
                // from LoggedIn refreshes.
                val reason = HomeRefreshReason.LOGOUT.takeIf {
                    lastStableLoginState is AuthLoginState.LoggedIn
                }
                lastStableLoginState = AuthLoginState.LoggedOut
                reason
            }

            is AuthLoginState.LoggedIn -> {
                val previous = lastStableLoginState
                lastStableLoginState = state
                when {
                    previous == AuthLoginState.LoggedOut -> HomeRefreshReason.LOGIN_CHANGED
                    // For example, going from LoggedIn with centerUserId A to centerUserId B
                    // refreshes. The same id twice, or a first LoggedIn, gives null.
                    previous is AuthLoginState.LoggedIn && previous.centerUserId != state.centerUserId ->
                        HomeRefreshReason.LOGIN_CHANGED
                    else -> null
                }
            }
        }
    }
}
