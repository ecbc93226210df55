/*
 * Implements the cross-module AuthCapability by delegating to singleton managers. Login launch,
 * login state and the user id come from CenterSessionManager, and the immediate-login check comes
 * from AuthLoginManager. Tenant session warm-up and tenant logout go to TenantSessionManager.
 * Logout runs its begin phase synchronously on the caller's thread and its complete phase on
 * authScope. The initialize method does nothing.
 */
package com.brivelix.auth.impl.capability

import android.app.Application
import android.content.Context
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.auth.api.model.AuthLoginLaunchResult
import com.brivelix.auth.api.model.AuthLoginState
import com.brivelix.auth.impl.login.AuthLoginManager
import com.brivelix.auth.impl.session.CenterSessionManager
import com.brivelix.auth.impl.session.TenantSessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow

/**
 * 鉴权能力跨域实现。
 *
 * 对外只暴露中心登录状态、登录动作与租户会话预热入口；
 * 内部如何拆分“中心登录态”和“租户会话态”，保持在 auth 模块内部。
 */
internal class AuthCapabilityImpl : AuthCapability {

    override suspend fun startLogin(context: Context): AuthLoginLaunchResult {
        return CenterSessionManager.startLogin(context)
    }

    /**
     * 委托 [AuthLoginManager] 判断当前能否立即发起登录。
     */
    override fun canStartLoginImmediately(context: Context): Boolean {
        return AuthLoginManager.canStartLoginImmediately(context)
    }

    override fun isLoggedIn(): Boolean {
        // Uses the AuthCapability default implementation instead of answering from
        // CenterSessionManager directly.
        return super.isLoggedIn()
    }

    override fun loginState(): StateFlow<AuthLoginState> {
        return CenterSessionManager.authStateFlow
    }

    override fun currentUserId(): Long? {
        // The generic user id is the central user id, so both methods return the same value.
        return currentCenterUserId()
    }

    override fun currentCenterUserId(): Long? {
        return CenterSessionManager.userId
    }

    override suspend fun prepareCurrentTenantAuth(): Boolean {
        // Fetches the tenant session on the IO dispatcher. The result is true only when
        // fetchSession returns non-null, and any thrown exception turns into false.
        return runCatching {
            withContext(Dispatchers.IO) {
                TenantSessionManager.fetchSession() != null
            }
        }.getOrDefault(false)
    }

    /**
     * 两段式登出：
     * 1. 同步调用 [CenterSessionManager.beginLogout] / [TenantSessionManager.beginLogout]，取得登出 generation；
     * 2. 在协程中异步 completeLogout；中心侧无论成功与否，都会继续完成租户侧登出。
     */
    override fun logout() {
        val ticket = CenterSessionManager.beginLogout()
        val centerUserId = ticket.centerUserId
        // A tenant logout generation is taken only when the ticket carries a center user id.
        // Otherwise it stays null and the tenant completion step below is skipped.
        val tenantLogoutGeneration = centerUserId?.let { TenantSessionManager.beginLogout(it) }
        authScope.launch {
            try {
                CenterSessionManager.completeLogout(ticket.generation)
            } finally {
                if (centerUserId != null && tenantLogoutGeneration != null) {
                    TenantSessionManager.completeLogout(centerUserId, tenantLogoutGeneration)
                }
            }
        }
    }

    override fun initialize(application: Application) {
    }

    /**
     * Although declared last, the scope is initialized at construction, before any method runs.
     * SupervisorJob keeps one failed logout coroutine from cancelling the scope for later ones.
     */
    private val authScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
