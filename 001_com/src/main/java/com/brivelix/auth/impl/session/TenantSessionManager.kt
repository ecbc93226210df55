/*
 * Keeps the current center user's token session for the current tenant in memory: it restores the
 * session from the DAO, gets one through authorize when none exists, and refreshes it when it has
 * expired or will soon expire, then persists the result. It also keeps a separate in-memory living
 * snapshot for web use. localLock guards all the in-memory fields. remoteLock makes network
 * authorize and refresh calls run one at a time, and each caller re-reads memory after it takes
 * that lock. Before remote work a caller reads sessionGeneration, and its write is dropped if that
 * counter has moved, a logout window is open, or the current user or tenant has changed.
 * initialize must run before any path that builds a repository, and logout runs as beginLogout
 * followed by completeLogout with the generation that beginLogout returned.
 */
package com.brivelix.auth.impl.session

import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.impl.dao.TenantTokenSessionDao
import com.brivelix.auth.impl.domain.toRefreshedTenantTokenSession
import com.brivelix.auth.impl.domain.toTenantTokenSession
import com.brivelix.auth.impl.model.domain.TenantTokenSession
import com.brivelix.auth.impl.model.session.TenantTokenRefreshOutcome
import com.brivelix.auth.impl.repository.TenantTokenRepository
import com.brivelix.habitat.runtime.HabitatFactory
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.tenant.api.model.ITenantOverview
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Owns the current tenant token session lifecycle, including login authorization,
 * silent refresh, session warmup and persistence.
 */
object TenantSessionManager {
    private const val TAG = "TenantSessionManager"
    private const val ERROR_TENANT_CONTEXT_CHANGED = "Tenant context changed."
    private const val ERROR_CURRENT_TENANT_UNAVAILABLE = "Current tenant is unavailable."
    private const val ERROR_CENTER_SESSION_UNAVAILABLE = "Center session is unavailable."
    private const val ERROR_LIVING_AUTHORIZATION_FAILED = "Living authorization failed."
    private const val ERROR_AUTHORIZATION_NETWORK_FACTORY_NOT_INITIALIZED =
        "Tenant session authorization network factory is not initialized."
    private const val ERROR_REFRESH_NETWORK_FACTORY_NOT_INITIALIZED =
        "Tenant session refresh network factory is not initialized."
    /**
     * A session counts as expiring soon when less than this much time is left before expiry: 24 ×
     * 60 × 60 × 1000 = 86,400,000 ms.
     */
    private const val REFRESH_TOKEN_WINDOW_MILLIS = 24L * 60L * 60L * 1000L
    /**
     * Expiry values below this are treated as seconds rather than milliseconds.
     */
    private const val SECONDS_TIMESTAMP_THRESHOLD = 10_000_000_000L
    private const val MILLIS_PER_SECOND = 1_000L
    /**
     * Used as maxAttempts in refreshSession: one try before expiry, and up to three when a refresh
     * is forced.
     */
    private const val MAX_PRE_REFRESH_ATTEMPTS = 1
    private const val MAX_EXPIRED_REFRESH_ATTEMPTS = 3
    /**
     * Fair read/write lock guarding session, livingSession, logoutGeneration and every check of
     * the generation against a snapshot.
     */
    private val localLock = ReentrantReadWriteLock(true)
    /**
     * Held around network authorize and refresh so that concurrent callers do not issue duplicate
     * remote calls.
     */
    private val remoteLock = Any()
    /**
     * Incremented on initialize, on logout, on a failed warmup, on a no-context warmup that has
     * not yet warmed, and whenever the authorized snapshot is replaced. An operation that read an
     * older value is not allowed to write.
     */
    private val sessionGeneration = AtomicLong(0)

    /**
     * Set to true by updateMemorySession, so any write to memory also marks warmup as done;
     * initialize resets it.
     */
    @Volatile
    private var warmed = false

    /**
     * Set by initialize; requireAuthorizationNetworkFactory throws IllegalStateException while it
     * is null.
     */
    @Volatile
    private var authorizationNetworkFactory: TenantSessionNetworkFactory? = null

    @Volatile
    private var refreshNetworkFactory: TenantSessionNetworkFactory? = null

    /**
     * 当前租户登录态的内存快照。
     *
     * 它表示“已经完成本地恢复或登录成功回写后，当前内存里持有的登录结论”。
     * - 不为空：应用已经明确知道当前租户登录态。
     * - 为空：内存里还没有当前租户登录态，或者本轮恢复未命中/已被清理。
     *
     * 注意：
     * 1. 它不是“当前是否发生过租户切换”的直接标志。
     * 2. 冷启动后在 warmup 完成前，它为空不代表用户已登出。
     * 3. 租户切换后，在新租户的新登录结论产生前，它通常同样为空。
     */
    private var session: TenantTokenSession? = null

    /**
     * living 登录态的进程内快照。
     *
     * living 和 authorized 不是同一份 token：
     * - 不为空：当前租户已经成功换到过一份 living token，未过期时可直接复用。
     * - 为空：当前还没拿到 living token，取会话时回退到 authorized 登录态。
     *
     * 不能用 [session] 是否为空来替代它，因为 [session] 只表达“当前 authorized 登录态是否已知”，
     * 并不表示一定已经拿到过 living token。
     */
    private var livingSession: TenantTokenSession? = null

    /**
     * 登出代次；非空表示登出互斥窗口仍然打开。
     *
     * 窗口打开期间，恢复、授权和刷新的结果都不会写入内存。
     */
    private var logoutGeneration: Long? = null

    /**
     * 保存网络工厂，并重置所有内存登录态。
     */
    fun initialize(
        authorizationFactory: TenantSessionNetworkFactory,
        refreshFactory: TenantSessionNetworkFactory,
    ) {
        // Everything is reset under the write lock, so readers never see new factories alongside
        // stale sessions.
        localLock.write {
            this.authorizationNetworkFactory = authorizationFactory
            this.refreshNetworkFactory = refreshFactory
            session = null
            livingSession = null
            warmed = false
            logoutGeneration = null
            // Bumping the generation invalidates any operation that was in flight when initialize
            // ran.
            sessionGeneration.incrementAndGet()
        }
    }

    /**
     * 冷启动时尝试从本地恢复当前租户的登录态快照。
     *
     * 它只负责把“曾经持久化过的授权结果”重新装回内存，不负责：
     * 1. 请求 living 登录态；
     * 2. 判断 token 最终是否仍可直接发给浏览器；
     * 3. 判断远端 accessToken 是否已经失效。
     *
     * 因此它成功恢复的是“我们之前已经拿到过的登录结论快照”，不是“已经通过真实后端复核过的最新登录态”。
     */
    suspend fun warmup() {
        try {
            // Returns early once any path has written memory, because updateMemorySession sets
            // warmed.
            if (localLock.read { warmed }) {
                return
            }
            val centerUserId = currentCenterUserId()
            val tenantId = currentTenantId()
            // With no user or tenant, memory is cleared, unless another thread finished warmup
            // while this one waited for the lock.
            if (centerUserId == null || tenantId == null) {
                localLock.write {
                    if (!warmed) {
                        updateMemorySession(null)
                        sessionGeneration.incrementAndGet()
                    }
                }
                return
            }
            // The generation is read before the DAO is, so commitRestoredSession can discard the
            // result if state changed during the read.
            val initialGeneration = localLock.read {
                sessionGeneration.get()
            }
            val restoredSession = restoreSession(centerUserId, tenantId)
            commitRestoredSession(
                centerUserId = centerUserId,
                tenantId = tenantId,
                session = restoredSession,
                expectedGeneration = initialGeneration,
            )
        } catch (cause: CancellationException) {
            // Cancellation is logged and rethrown so the coroutine still ends as cancelled.
            logError(cause, "Warm up tenant session cancelled.")
            throw cause
        } catch (cause: Exception) {
            // Any other failure clears memory, and since that sets warmed, warmup will not try
            // again until initialize runs.
            localLock.write {
                updateMemorySession(null)
                sessionGeneration.incrementAndGet()
            }
            logError(cause, "Warm up tenant session failed.")
        }
    }

    /**
     * 对外统一提供“当前租户当前应该怎么用”的登录态出口。
     *
     * 这一步才是完整策略：
     * 1. 本地恢复只是拿到快照；
     * 2. fetchSession 负责决定这份快照要不要刷新；
     * 3. 最后把真正适合给业务链路使用的 token 返回给调用方。
     *
     * 因此：
     * - 快照结果不等于最终结果；
     * - 过期处理发生在 fetchSession，不是在本地恢复阶段完成。
     */
    internal fun fetchSession(invalidAccessToken: String? = null): TenantTokenSession? {
        // Returns null as soon as the capability, the current tenant, the user or a non-blank
        // tenant id is missing.
        val tenantCapability = Aster.resolve(TenantCapability::class.java) ?: return null
        val currentTenant = tenantCapability.currentTenant() ?: return null
        val centerUserId = currentCenterUserId() ?: return null
        val tenantId = currentTenant.readTenantId().normalizeId() ?: return null
        // Throws if initialize has not run.
        val repo = createRepository()
        // Memory is checked first; on a miss the DAO restore blocks the calling thread through
        // runBlocking.
        val currentSession = currentSession(centerUserId, tenantId)
            ?: restoreSession(repo, centerUserId, tenantId)

        val storeId = currentTenant.readStoreId().normalizeId()
        // When no session is known and the caller reports a bad token, null is returned rather
        // than starting a fresh authorization.
        if (currentSession == null) {
            if (invalidAccessToken != null) {
                return null
            }
            return synchronized(remoteLock) {
                // Checked again after taking remoteLock, because another thread may have
                // authorized while this one waited.
                val refreshedSession = currentSession(centerUserId, tenantId)
                if (refreshedSession != null) {
                    refreshedSession
                } else {
                    val generation = localLock.read {
                        // This return leaves the whole synchronized block and yields null while a
                        // logout window is open.
                        if (logoutGeneration != null) return@synchronized null
                        sessionGeneration.get()
                    }
                    // The tenant or user may have switched while this thread waited for
                    // remoteLock.
                    if (!currentContextMatches(centerUserId, tenantId)) {
                        return@synchronized null
                    }
                    // A null result from authorize or from the mapping ends this call with null.
                    val authorized = runBlocking {
                        repo.authorize(tenantId, storeId)
                            ?.toTenantTokenSession(centerUserId, tenantId)
                    } ?: return@synchronized null
                    // Returns the new session, the session already in memory if the generation
                    // moved, or null if context or logout blocks the write.
                    storeSession(repo, centerUserId, tenantId, authorized, generation)
                }
            }
        }

        // A refresh is forced when the token equals the one the caller reported as bad, or when it
        // has expired; an expiry equal to now counts as expired.
        if (requiresForcedRefresh(currentSession, invalidAccessToken)) {
            return synchronized(remoteLock) {
                val latestSession = currentSession(centerUserId, tenantId) ?: return@synchronized null
                // Another thread may have refreshed while this one waited, in which case the newer
                // session is used without a network call.
                if (!requiresForcedRefresh(latestSession, invalidAccessToken)) return@synchronized latestSession
                val generation = localLock.read {
                    if (logoutGeneration != null) return@synchronized null
                    sessionGeneration.get()
                }
                val refreshed = runBlocking { refreshSession(latestSession, MAX_EXPIRED_REFRESH_ATTEMPTS) }
                // A refresh that returns the same token the caller reported as bad is treated as a
                // failure.
                val refreshedSession = refreshed?.takeIf { recoveredFrom(it, invalidAccessToken) }
                if (refreshedSession != null) {
                    storeSession(repo, centerUserId, tenantId, refreshedSession, generation)
                } else {
                    // Deletes the persisted and in-memory session only if memory still holds
                    // latestSession at the same generation; the caller gets null either way.
                    clearSessionAfterFailedForcedRefresh(centerUserId, tenantId, latestSession, generation)
                    null
                }
            }
        }

        // The token still works here, so this refresh is best effort and falls back to the current
        // token when it fails.
        if (accessTokenExpiringSoon(currentSession)) {
            return synchronized(remoteLock) {
                val latestSession = currentSession(centerUserId, tenantId) ?: return@synchronized null
                // Memory changed after the first read, so the newer session is returned without
                // refreshing.
                if (latestSession != currentSession) return@synchronized latestSession
                latestSession.takeUnless { accessTokenExpiringSoon(it) }?.let { return@synchronized it }
                val generation = localLock.read {
                    if (logoutGeneration != null) return@synchronized null
                    sessionGeneration.get()
                }
                // A single attempt; a refreshed session is returned only if storeSession accepts
                // it.
                runBlocking { refreshSession(currentSession, MAX_PRE_REFRESH_ATTEMPTS) }
                    ?.let { refreshed ->
                        storeSession(repo, centerUserId, tenantId, refreshed, generation)
                            ?.let { return@synchronized it }
                    }
                // After a failed refresh the caller still gets a usable token: the original when
                // nothing has changed and memory is empty, otherwise whatever memory now holds.
                currentSessionOrOriginal(
                    centerUserId = centerUserId,
                    tenantId = tenantId,
                    originalSession = currentSession,
                    expectedGeneration = generation,
                )
            }
        }

        // A session that is neither expired nor close to expiry is returned without taking
        // remoteLock.
        return currentSession
    }

    /**
     * 返回当前租户未过期的 living 会话快照；没有可复用的快照时回退到 [fetchSession] 的 authorized 登录态。
     */
    internal fun fetchWebSession(): TenantTokenSession? {
        val tenantCapability = Aster.resolve(TenantCapability::class.java) ?: return null
        val currentTenant = tenantCapability.currentTenant() ?: return null
        val centerUserId = currentCenterUserId() ?: return null
        val tenantId = currentTenant.readTenantId().normalizeId() ?: return null
        // An unexpired living snapshot takes priority; an expired one is cleared inside
        // currentLivingSession.
        currentLivingSession(centerUserId, tenantId)?.let {
            return it
        }
        // The fallback may authorize or refresh, and so it may block on the network.
        return fetchSession()
    }

    /**
     * 为当前租户主动补拿 living 会话快照，供后续直接复用。
     */
    internal suspend fun refreshCurrentTenantLivingSession(): Result<Boolean> {
        val currentTenant = currentTenantOverview()
            ?: return Result.failure(IllegalStateException(ERROR_CURRENT_TENANT_UNAVAILABLE))
        val centerUserId = currentCenterUserId()
            ?: return Result.failure(IllegalStateException(ERROR_CENTER_SESSION_UNAVAILABLE))
        val tenantId = currentTenant.readTenantId().normalizeId()
            ?: return Result.failure(IllegalStateException(ERROR_CURRENT_TENANT_UNAVAILABLE))
        val storeId = currentTenant.readStoreId().normalizeId()
        val repo = createRepository()
        // Runs on IO because the block below holds a monitor and calls runBlocking.
        return withContext(Dispatchers.IO) {
            synchronized(remoteLock) {
                // Only the logout window is checked here; the generation is not read.
                val activeGeneration = localLock.read {
                    logoutGeneration == null
                }
                if (!activeGeneration) {
                    return@synchronized Result.failure(IllegalStateException(ERROR_CENTER_SESSION_UNAVAILABLE))
                }
                if (!currentContextMatches(centerUserId, tenantId)) {
                    return@synchronized Result.failure(IllegalStateException(ERROR_TENANT_CONTEXT_CHANGED))
                }
                val livingSession = runBlocking {
                    // A null result from authorize or from the mapping becomes
                    // ERROR_LIVING_AUTHORIZATION_FAILED.
                    repo.authorize(tenantId, storeId, 2)
                        ?.toTenantTokenSession(centerUserId, tenantId)
                } ?: return@synchronized Result.failure(IllegalStateException(ERROR_LIVING_AUTHORIZATION_FAILED))
                // The living snapshot is kept only in memory; nothing is persisted.
                val stored = storeLivingSession(centerUserId, tenantId, livingSession)
                if (stored) {
                    Result.success(true)
                } else {
                    Result.failure(IllegalStateException(ERROR_TENANT_CONTEXT_CHANGED))
                }
            }
        }
    }

    /**
     * 打开登出窗口：递增会话代次并记为登出代次，清理该中心用户的内存登录态和 living 快照。
     *
     * 返回的登出代次需要交给 [completeLogout]。
     */
    internal fun beginLogout(centerUserId: Long): Long {
        // Bumping the generation causes any operation that read an older generation to fail its
        // check, and a non-null logoutGeneration blocks reads and writes of memory until
        // completeLogout runs.
        return localLock.write {
            val latestGeneration = sessionGeneration.incrementAndGet()
            logoutGeneration = latestGeneration
            // Snapshots that belong to other center users are left in place.
            if (session?.centerUserId == centerUserId) {
                updateMemorySession(null)
            }
            if (livingSession?.centerUserId == centerUserId) {
                livingSession = null
            }
            latestGeneration
        }
    }

    /**
     * 在 IO 且不可取消的上下文中完成登出。
     *
     * 仅当登出代次仍为 [expectedGeneration] 时，删除该中心用户持久化的租户会话（失败只记录日志），
     * 清理内存登录态并关闭登出窗口。
     */
    internal suspend fun completeLogout(centerUserId: Long, expectedGeneration: Long) {
        // NonCancellable ensures that cancelling the caller cannot leave the logout window open
        // halfway through.
        withContext(Dispatchers.IO + NonCancellable) {
            localLock.write {
                val activeGeneration = logoutGeneration
                // A later beginLogout, or an initialize that cleared the window, makes this call
                // stale, so it returns without changing anything.
                if (activeGeneration == null || activeGeneration != expectedGeneration) {
                    return@withContext
                }
                try {
                    // The DAO delete runs under the write lock; a failure is only logged, and the
                    // window still closes.
                    tenantTokenSessionDao()?.deleteByCenterUser(centerUserId)
                } catch (cause: Exception) {
                    logError(cause, "Clear tenant sessions after logout failed.")
                }
                if (session?.centerUserId == centerUserId) {
                    updateMemorySession(null)
                }
                // The bump invalidates any work that read the generation during the logout window.
                sessionGeneration.incrementAndGet()
                logoutGeneration = null
            }
        }
    }

    private fun currentSession(centerUserId: Long, tenantId: String): TenantTokenSession? {
        return localLock.read {
            // Returns null both during the logout window and when the global user or tenant no
            // longer matches the arguments.
            if (logoutGeneration != null || !currentContextMatches(centerUserId, tenantId)) {
                return@read null
            }
            session?.takeIf { it.matches(centerUserId, tenantId) }
        }
    }

    private fun currentLivingSession(centerUserId: Long, tenantId: String): TenantTokenSession? {
        // Takes the write lock rather than the read lock because an expired snapshot is cleared
        // here.
        return localLock.write {
            if (logoutGeneration != null || !currentContextMatches(centerUserId, tenantId)) {
                return@write null
            }
            val candidate = livingSession?.takeIf { it.matches(centerUserId, tenantId) } ?: return@write null
            if (accessTokenExpired(candidate)) {
                livingSession = null
                return@write null
            }
            candidate
        }
    }

    private fun restoreSession(
        repo: TenantTokenRepository,
        centerUserId: Long,
        tenantId: String,
    ): TenantTokenSession? {
        val generation = localLock.read {
            // A non-local return: restoreSession itself returns null while the logout window is
            // open.
            if (logoutGeneration != null) return null
            sessionGeneration.get()
        }
        val restored = runBlocking { repo.restoreSession(centerUserId, tenantId) }
        return commitRestoredSession(
            centerUserId = centerUserId,
            tenantId = tenantId,
            session = restored,
            expectedGeneration = generation,
        )
    }

    private fun commitRestoredSession(
        centerUserId: Long,
        tenantId: String,
        session: TenantTokenSession?,
        expectedGeneration: Long,
    ): TenantTokenSession? {
        return localLock.write {
            if (logoutGeneration != null || !currentContextMatches(centerUserId, tenantId)) {
                return@write null
            }
            // A session already in memory for this user and tenant wins over the restored data.
            this.session?.takeIf { it.matches(centerUserId, tenantId) }?.let { return@write it }
            // The generation moved after the DAO read, so the restored value is stale and is
            // dropped.
            if (sessionGeneration.get() != expectedGeneration) return@write null
            val restored = session?.takeIf { it.matches(centerUserId, tenantId) }
            // Restoring null into empty memory changes nothing, so the generation is not bumped,
            // although warmed is still set.
            val changed = this.session != restored
            updateMemorySession(restored)
            if (changed) sessionGeneration.incrementAndGet()
            restored
        }
    }

    private fun storeSession(
        repo: TenantTokenRepository,
        centerUserId: Long,
        tenantId: String,
        session: TenantTokenSession,
        expectedGeneration: Long,
    ): TenantTokenSession? {
        // Ends as null when blocked, as the current memory session when the generation moved, or
        // as the new session once it has been written.
        var persisted: TenantTokenSession? = null
        localLock.write {
            if (logoutGeneration != null || !currentContextMatches(centerUserId, tenantId)) {
                return@write
            }
            if (!session.matches(centerUserId, tenantId)) return@write
            val currentSession = this.session
                ?.takeIf { it.matches(centerUserId, tenantId) }
            // 代次已变化时不写入，返回内存里当前的登录态
            persisted = currentSession
            if (sessionGeneration.get() != expectedGeneration) {
                return@write
            }
            try {
                // A failure to persist is logged, and the in-memory session is still replaced.
                runBlocking { repo.storeSession(session) }
            } catch (cause: Exception) {
                logError(cause, "Persist tenant session failed, keep memory decision.")
            }
            updateMemorySession(session)
            // updateMemorySession keeps a living snapshot that matches the same user and tenant,
            // so it is cleared here explicitly whenever a new authorized session is stored.
            if (livingSession?.matches(centerUserId, tenantId) == true) {
                livingSession = null
            }
            sessionGeneration.incrementAndGet()
            persisted = session
        }
        return persisted
    }

    private fun storeLivingSession(
        centerUserId: Long,
        tenantId: String,
        session: TenantTokenSession,
    ): Boolean {
        // Unlike storeSession there is no generation check; only the logout window and the context
        // are checked.
        return localLock.write {
            if (logoutGeneration != null || !currentContextMatches(centerUserId, tenantId)) {
                return@write false
            }
            if (!session.matches(centerUserId, tenantId)) return@write false
            livingSession = session
            true
        }
    }

    private fun clearSessionAfterFailedForcedRefresh(
        centerUserId: Long,
        tenantId: String,
        session: TenantTokenSession,
        expectedGeneration: Long,
    ): Boolean {
        return localLock.write {
            // The global context is not checked here; only the logout window and the session's own
            // user and tenant are.
            if (logoutGeneration != null || !session.matches(centerUserId, tenantId)) return@write false
            // Memory must still hold the exact session that failed; if another thread replaced it,
            // nothing is cleared.
            if (this.session != session) return@write false
            if (sessionGeneration.get() != expectedGeneration) {
                return@write false
            }
            try {
                tenantTokenSessionDao()?.deleteSession(centerUserId, tenantId)
            } catch (cause: Exception) {
                logError(cause, "Clear invalid tenant session persistence failed.")
            }
            updateMemorySession(null)
            sessionGeneration.incrementAndGet()
            true
        }
    }

    private fun currentSessionOrOriginal(
        centerUserId: Long,
        tenantId: String,
        originalSession: TenantTokenSession,
        expectedGeneration: Long,
    ): TenantTokenSession? {
        return localLock.read {
            if (logoutGeneration != null || !currentContextMatches(centerUserId, tenantId)) {
                return@read null
            }
            val currentSession = session?.takeIf { it.matches(centerUserId, tenantId) }
            // With the same generation and empty memory, the caller's original session is
            // returned; otherwise memory wins, and that may be null.
            if (sessionGeneration.get() == expectedGeneration && currentSession == null) {
                originalSession
            } else {
                currentSession
            }
        }
    }

    /**
     * 统一维护“内存中的授权快照”和“内存中的 living 快照”。
     *
     * 两份快照必须一起更新，不能只替换 [session] 却把旧的 [livingSession] 原样保留：
     * 只要 authorized 快照发生变化，就同步清空不属于新登录态的 living 快照。
     */
    private fun updateMemorySession(session: TenantTokenSession?): TenantTokenSession? {
        this.session = session
        val currentLiving = livingSession
        // The living snapshot survives only if it belongs to the same user and tenant as the new
        // authorized session.
        if (session == null || currentLiving == null || !currentLiving.matches(session.centerUserId, session.tenantId)) {
            livingSession = null
        }
        warmed = true
        return this.session
    }

    private fun currentContextMatches(centerUserId: Long, tenantId: String): Boolean {
        // Reads the global user and tenant on every call, so the result can change between calls.
        return currentCenterUserId() == centerUserId && currentTenantId() == tenantId
    }

    private fun currentCenterUserId(): Long? {
        return CenterSessionManager.userId
    }

    private suspend fun refreshSession(session: TenantTokenSession, maxAttempts: Int): TenantTokenSession? {
        // With no refresh token, null is returned without a network call.
        val refreshToken = session.refreshToken ?: return null
        val repo = createRepository()
        // For example, with maxAttempts 3 a retryable failure on attempts 0 and 1 moves on to the
        // next try, and on attempt 2 it returns null. A Success whose mapping yields null also
        // moves on to the next attempt. There is no delay between attempts.
        repeat(maxAttempts) { attempt ->
            when (val outcome = repo.refresh(session.tenantId, session.accessToken, refreshToken)) {
                is TenantTokenRefreshOutcome.Success -> {
                    // 映射失败时按可重试处理
                    outcome.result
                        .toRefreshedTenantTokenSession(session.centerUserId, session.tenantId)
                        ?.let { return it }
                }
                // A rejection ends the loop at once, whatever attempts remain.
                TenantTokenRefreshOutcome.Rejected -> return null
                TenantTokenRefreshOutcome.RetryableFailure -> {
                    if (attempt < maxAttempts - 1) return@repeat
                    return null
                }
            }
        }
        return null
    }

    private suspend fun restoreSession(
        centerUserId: Long,
        tenantId: String,
    ): TenantTokenSession? {
        // Any failure, including a DAO that cannot be obtained, results in null.
        return runCatching {
            withContext(Dispatchers.IO) {
                tenantTokenSessionDao()
                    ?.session(centerUserId, tenantId)
                    ?.let { entity -> entity.toTenantTokenSession() }
            }
        }.getOrNull()
    }

    private fun currentTenantOverview(): ITenantOverview? {
        // A failure to resolve the capability or the tenant is treated as having no current
        // tenant.
        return runCatching {
            Aster.resolve(TenantCapability::class.java)?.currentTenant()
        }.getOrNull()
    }

    private fun currentTenantId(): String? {
        // Trims the id and maps a blank id to null, the same rule that normalizeId applies.
        return currentTenantOverview()?.readTenantId()?.trim()?.takeIf { it.isNotEmpty() }
    }

    private fun tenantTokenSessionDao(): TenantTokenSessionDao? {
        // When the lookup fails, the callers' ?. calls skip the delete or read without any error.
        return runCatching {
            HabitatFactory.get(TenantTokenSessionDao::class)
        }.getOrNull()
    }

    private fun createRepository(): TenantTokenRepository {
        // Builds a new repository on each call from the factories set by initialize.
        return TenantTokenRepository(
            requireAuthorizationNetworkFactory(),
            requireRefreshNetworkFactory(),
        )
    }

    private fun requireAuthorizationNetworkFactory(): TenantSessionNetworkFactory {
        return authorizationNetworkFactory
            ?: error(ERROR_AUTHORIZATION_NETWORK_FACTORY_NOT_INITIALIZED)
    }

    private fun requireRefreshNetworkFactory(): TenantSessionNetworkFactory {
        return refreshNetworkFactory
            ?: error(ERROR_REFRESH_NETWORK_FACTORY_NOT_INITIALIZED)
    }

    private fun logError(cause: Throwable, message: String) {
        val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
        // Publishes only when some writer accepts ERROR for this tag.
        if (writers.isNotEmpty()) {
            Quill.publish(writers, QuillLevel.ERROR, TAG, cause, message)
        }
    }

    private fun TenantTokenSession.matches(centerUserId: Long, tenantId: String): Boolean {
        return this.centerUserId == centerUserId && this.tenantId == tenantId
    }

    private fun accessTokenExpired(
        session: TenantTokenSession,
        nowMillis: Long = System.currentTimeMillis(),
    ): Boolean {
        // A session with no expiry never counts as expired.
        val expiresTime = session.expiresTime ?: return false
        return toMillisTimestamp(expiresTime) <= nowMillis
    }

    private fun requiresForcedRefresh(
        session: TenantTokenSession,
        invalidAccessToken: String?,
    ): Boolean {
        // With a null invalidAccessToken only expiry matters, unless accessToken itself compares
        // equal to null.
        return session.accessToken == invalidAccessToken || accessTokenExpired(session)
    }

    private fun recoveredFrom(session: TenantTokenSession, invalidAccessToken: String?): Boolean {
        return invalidAccessToken == null || session.accessToken != invalidAccessToken
    }

    private fun accessTokenExpiringSoon(
        session: TenantTokenSession,
        nowMillis: Long = System.currentTimeMillis(),
    ): Boolean {
        // With no expiry this returns false, even for a blank token, because the return happens
        // before the blank check. For example, 23 hours left gives true, 25 hours gives false, and
        // an expiry already past also gives true.
        val expiresTime = session.expiresTime ?: return false
        val expiresAtMillis = toMillisTimestamp(expiresTime)
        return session.accessToken.isBlank() || expiresAtMillis - nowMillis < REFRESH_TOKEN_WINDOW_MILLIS
    }

    /**
     * Trims the value and maps blank or null to null.
     */
    private fun String?.normalizeId(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

    // 小于阈值的时间戳按秒处理，换算成毫秒
    private fun toMillisTimestamp(value: Long): Long {
        // For example, 1_700_000_000 becomes 1_700_000_000_000, and 1_700_000_000_000 is returned
        // unchanged.
        return if (value < SECONDS_TIMESTAMP_THRESHOLD) value * MILLIS_PER_SECOND else value
    }
}
