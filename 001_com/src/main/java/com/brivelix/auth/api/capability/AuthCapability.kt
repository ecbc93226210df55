/*
 * Login capability that exposes login state as a StateFlow, plus actions to start login and log
 * out. By default there is no user id, currentUserId mirrors currentCenterUserId, isLoggedIn reads
 * the flow's current value, and tenant preparation returns false.
 */
package com.brivelix.auth.api.capability

import android.content.Context
import com.brivelix.aster.runtime.Capability
import com.brivelix.auth.api.model.AuthLoginLaunchResult
import com.brivelix.auth.api.model.AuthLoginState
import kotlinx.coroutines.flow.StateFlow

interface AuthCapability : Capability {
    fun loginState(): StateFlow<AuthLoginState>
    fun currentCenterUserId(): Long? = null
    fun currentUserId(): Long? = currentCenterUserId()
    fun isLoggedIn(): Boolean = loginState().value is AuthLoginState.LoggedIn

    fun canStartLoginImmediately(context: Context): Boolean
    suspend fun startLogin(context: Context): AuthLoginLaunchResult
    suspend fun prepareCurrentTenantAuth(): Boolean = false
    fun logout()
}
