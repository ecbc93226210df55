/*
 * Keeps one process-wide current tenant tied to the center user reported by AuthCapability, and
 * tells registered observers when the pair of tenant id and center user id changes. Synchronous
 * reads return the cached tenant when it belongs to the current user; otherwise they run a
 * blocking local warmup, tried at most once per user. warmup, refresh and switchTenant load from
 * TenantRepository on the IO dispatcher, read the current user again, and only then publish, so a
 * result for a user who has since changed is dropped or replaced by a warmup for the new user.
 * Shared state sits behind a fair read-write lock, local warmups are serialized by a coroutine
 * Mutex, and each mutating step returns the observers to notify so that callbacks run outside the
 * lock.
 */
package com.brivelix.tenant.impl.manager

import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.tenant.api.observer.TenantChangeObserver
import com.brivelix.tenant.api.observer.TenantSubscription
import com.brivelix.tenant.impl.model.domain.TenantDetail
import com.brivelix.tenant.impl.model.domain.TenantOverview
import com.brivelix.tenant.impl.repository.TenantRepository
import java.util.LinkedHashSet
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 租户上下文管理器。
 *
 * - 使用 [ReentrantReadWriteLock] 保护 currentTenantOverview 与 observers 的跨线程访问
 * - 本地 warmup 走 IO 调度器，并由 Mutex 串行化
 * - 当前 centerUserId 通过 Aster.resolve(AuthCapability::class.java).currentCenterUserId() 获取
 */
object TenantContextManager {

    /**
     * Fair mode hands the lock to the longest-waiting thread; it guards currentTenantOverview,
     * observers and the set of attempted warmups.
     */
    private val readWriteLock = ReentrantReadWriteLock(true)
    /**
     * Serializes warmupLocalCurrentTenant, so concurrent warmups for one user cannot both reach
     * the repository and publish.
     */
    private val localWarmupMutex = Mutex()
    internal val repository = TenantRepository()
    private val observers = linkedSetOf<TenantChangeObserver>()
    /**
     * Users whose local warmup has started; nothing here removes entries, so the fallback read
     * path tries the repository warmup at most once per user.
     */
    private val localWarmupAttemptedCenterUserIds = linkedSetOf<String>()

    /**
     * The single published tenant, or null for none; change it only through the publish and clear
     * helpers, which work out who must be notified.
     */
    private var currentTenantOverview: TenantOverview? = null

    /**
     * Carries the tenant a step ended with plus the observers still to notify, so callers can
     * notify after leaving the mutex and lock.
     */
    private data class TenantPublishResult(
        val currentTenant: TenantOverview?,
        val observersToNotify: List<TenantChangeObserver>,
    )

    /**
     * Any exception while resolving or calling the capability becomes null, which every caller
     * treats as no signed-in user.
     */
    private fun getCurrentCenterUserId(): String? {
        // 通过 Aster DI 直接 resolve AuthCapability
        return runCatching {
            Aster.resolve(AuthCapability::class.java)?.currentCenterUserId()
        }.getOrNull()?.toString()
    }

    internal fun currentTenant(): TenantOverview? {
        return currentTenantForCenterUser(getCurrentCenterUserId())
    }

    internal fun currentTenantForCenterUser(centerUserId: String?): TenantOverview? {
        // Example: "  u1 " becomes "u1", while "   " becomes null and takes the signed-out branch.
        val normalizedCenterUserId = centerUserId?.trim()?.ifEmpty { null }
        if (normalizedCenterUserId != null) {
            val current = readWriteLock.read { currentTenantOverview }
            if (current?.centerUserId == normalizedCenterUserId) return current
            // Cache miss or different user: this may block the calling thread on the mutex and the
            // repository.
            return fallbackWarmupCurrentTenant(normalizedCenterUserId)
        }
        // With no user the cached tenant is cleared; observers are told only if a tenant had been
        // set.
        notifyTenantChanged(publishCurrentTenant(null))
        return null
    }

    internal fun observeTenantChange(observer: TenantChangeObserver): TenantSubscription {
        // Observers are copied under the lock at publish time, so unsubscribing during a
        // notification doesn't change a snapshot already taken.
        readWriteLock.write { observers += observer }
        return TenantSubscription {
            readWriteLock.write { observers -= observer }
        }
    }

    internal suspend fun currentTenantDetail(): TenantDetail? {
        val overview = currentTenant() ?: return null
        return withContext(Dispatchers.IO) {
            repository.currentTenantDetail(overview)
        }
    }

    internal suspend fun authorizedTenants(): List<TenantOverview> {
        val centerUserId = getCurrentCenterUserId() ?: return emptyList()
        return withContext(Dispatchers.IO) {
            repository.tenantOverviews(centerUserId)
        }
    }

    internal suspend fun switchTenant(tenantId: String): Boolean {
        val centerUserId = getCurrentCenterUserId() ?: return false
        val normalizedTenantId = tenantId.trim().ifEmpty { null } ?: return false
        // Drops a tenant left over from another user before selecting, so it isn't visible while
        // the IO call runs.
        notifyTenantChanged(clearCurrentTenantIfDifferentCenterUser(centerUserId))
        val result = withContext(Dispatchers.IO) {
            repository.selectTenant(centerUserId, normalizedTenantId)
        } ?: return false
        // Publishes only if the same user is still signed in; otherwise clears or warms up the new
        // user.
        notifyTenantChanged(publishRefreshTenantAfterAuthCheck(centerUserId, result))
        val published = readWriteLock.read { currentTenantOverview }
        // Success is judged by what was actually published. Example: selecting "t2" for "u1" while
        // the user switches to "u2" leaves u2's tenant or null published, so this returns false.
        return published != null && published.centerUserId == centerUserId &&
            published.readTenantId() == normalizedTenantId
    }

    suspend fun warmup() {
        val centerUserId = getCurrentCenterUserId() ?: run {
            setCurrentTenant(null)
            return
        }
        warmupForCenterUser(centerUserId)
    }

    private suspend fun warmupForCenterUser(centerUserId: String) {
        val result = withContext(Dispatchers.IO) {
            // fallbackOnly = false warms up even if a fallback read already tried this user.
            warmupLocalCurrentTenant(centerUserId, fallbackOnly = false)
        }
        notifyTenantChanged(result.observersToNotify)
    }

    internal suspend fun refresh() {
        val centerUserId = getCurrentCenterUserId() ?: run {
            setCurrentTenant(null)
            return
        }
        notifyTenantChanged(clearCurrentTenantIfDifferentCenterUser(centerUserId))
        when (val result = withContext(Dispatchers.IO) { repository.refresh(centerUserId) }) {
            is TenantRepository.RefreshResult.Success -> {
                notifyTenantChanged(
                    publishRefreshTenantAfterAuthCheck(
                        centerUserId = centerUserId,
                        overview = result.currentTenant?.takeIf { it.centerUserId == centerUserId },
                    )
                )
            }
            TenantRepository.RefreshResult.Failure -> {
                // A failed refresh keeps the cached tenant if the user is unchanged.
                notifyTenantChanged(handleFailedRefreshAfterAuthCheck(centerUserId))
            }
        }
    }

    internal fun setCurrentTenant(overview: TenantOverview?) {
        notifyTenantChanged(publishCurrentTenant(overview))
    }

    private fun fallbackWarmupCurrentTenant(centerUserId: String): TenantOverview? {
        val result = runCatching {
            // runBlocking lets the synchronous read path reuse the suspend warmup; if it throws,
            // null is returned and no observer is notified.
            runBlocking(Dispatchers.IO) {
                warmupLocalCurrentTenant(centerUserId, fallbackOnly = true)
            }
        }.getOrElse { return null }
        notifyTenantChanged(result.observersToNotify)
        return result.currentTenant
    }

    private suspend fun warmupLocalCurrentTenant(
        centerUserId: String,
        fallbackOnly: Boolean,
    ): TenantPublishResult {
        val normalizedCenterUserId = centerUserId.trim()
        if (normalizedCenterUserId.isBlank()) {
            return TenantPublishResult(null, publishCurrentTenant(null))
        }
        return localWarmupMutex.withLock {
            // Its observers are carried into every later branch, so a clear done here is always
            // reported.
            val clearObservers = clearCurrentTenantIfDifferentCenterUser(normalizedCenterUserId)
            val current = readWriteLock.read { currentTenantOverview }
            // Another coroutine may have published while this one waited for the mutex.
            if (current != null && current.centerUserId == normalizedCenterUserId) {
                return@withLock TenantPublishResult(current, clearObservers)
            }
            // Fallback reads give up after the first attempt for a user, so repeated currentTenant
            // calls don't block on the repository each time.
            if (fallbackOnly && readWriteLock.read {
                    localWarmupAttemptedCenterUserIds.contains(normalizedCenterUserId)
                }) {
                return@withLock TenantPublishResult(null, clearObservers)
            }
            // Marked before the call, so a warmup that throws still counts as attempted.
            markLocalWarmupAttempted(normalizedCenterUserId)
            val result = runCatching {
                repository.warmup(normalizedCenterUserId)
            }.getOrNull()
            val currentAfterWarmup = getCurrentCenterUserId()
            // The user changed during the warmup: the result is discarded and nothing is
            // published.
            if (currentAfterWarmup != normalizedCenterUserId) {
                return@withLock TenantPublishResult(null, clearObservers)
            }
            // currentCenterUserId 仍然匹配：保险起见再校验一下 result 本身 centerUserId 是否一致
            if (result?.centerUserId == normalizedCenterUserId) {
                val publishResult = publishWarmupTenantIfAbsent(normalizedCenterUserId, result)
                TenantPublishResult(
                    currentTenant = publishResult.currentTenant,
                    observersToNotify = clearObservers + publishResult.observersToNotify,
                )
            } else {
                TenantPublishResult(null, clearObservers)
            }
        }
    }

    /**
     * Fills only an empty slot and never replaces a tenant published meanwhile; a slot held by
     * another user leaves the result null.
     */
    private fun publishWarmupTenantIfAbsent(
        centerUserId: String,
        tenantOverview: TenantOverview?,
    ): TenantPublishResult {
        readWriteLock.write {
            val current = currentTenantOverview
            if (current != null && current.centerUserId == centerUserId) {
                return TenantPublishResult(current, emptyList())
            }
            if (currentTenantOverview == null && tenantOverview != null) {
                // Always null here because the slot is empty; with the previous user also null and
                // centerUserId non-null, sameTenantContext is false, so every observer is
                // notified.
                val previousTenantId = currentTenantOverview?.readTenantId()
                val nextTenantId = tenantOverview.readTenantId()
                currentTenantOverview = tenantOverview
                return TenantPublishResult(
                    currentTenant = currentTenantOverview,
                    observersToNotify = if (sameTenantContext(
                            previousTenantId = previousTenantId,
                            previousCenterUserId = null,
                            nextTenantId = nextTenantId,
                            nextCenterUserId = centerUserId,
                        )
                    ) emptyList() else observers.toList(),
                )
            }
            return TenantPublishResult(
                currentTenant = null,
                observersToNotify = emptyList(),
            )
        }
    }

    /**
     * Replaces the tenant unconditionally and returns all observers only when the tenant id or the
     * user changed. Example: (u1,t1) to a refreshed (u1,t1) notifies nobody; (u1,t1) to (u1,t2) or
     * to null notifies all.
     */
    private fun publishCurrentTenant(tenantOverview: TenantOverview?): List<TenantChangeObserver> {
        readWriteLock.write {
            val previousCenterUserId = currentTenantOverview?.centerUserId
            val previousTenantId = currentTenantOverview?.readTenantId()
            val nextCenterUserId = tenantOverview?.centerUserId
            val nextTenantId = tenantOverview?.readTenantId()
            currentTenantOverview = tenantOverview
            return if (sameTenantContext(
                    previousTenantId = previousTenantId,
                    previousCenterUserId = previousCenterUserId,
                    nextTenantId = nextTenantId,
                    nextCenterUserId = nextCenterUserId,
                )) {
                emptyList()
            } else {
                observers.toList()
            }
        }
    }

    /**
     * After an IO call: the same user publishes the overview, even null; when nobody is signed in,
     * only a tenant still owned by centerUserId is cleared; a different user gets a fallback
     * warmup instead.
     */
    private suspend fun publishRefreshTenantAfterAuthCheck(
        centerUserId: String,
        overview: TenantOverview?,
    ): List<TenantChangeObserver> {
        val currentUserId = getCurrentCenterUserId()
        if (currentUserId == centerUserId) {
            return publishCurrentTenant(overview)
        }
        if (currentUserId == null) {
            return clearCurrentTenantIfCenterUser(centerUserId)
        }
        return withContext(Dispatchers.IO) {
            warmupLocalCurrentTenant(currentUserId, fallbackOnly = true)
        }.observersToNotify
    }

    /**
     * Same three checks as the refresh publish, except an unchanged user keeps the cached tenant.
     */
    private suspend fun handleFailedRefreshAfterAuthCheck(centerUserId: String): List<TenantChangeObserver> {
        val currentUserId = getCurrentCenterUserId()
        if (currentUserId == centerUserId) {
            return emptyList()
        }
        if (currentUserId == null) {
            return clearCurrentTenantIfCenterUser(centerUserId)
        }
        return withContext(Dispatchers.IO) {
            warmupLocalCurrentTenant(currentUserId, fallbackOnly = true)
        }.observersToNotify
    }

    /**
     * An empty slot or a tenant of the same user is left as is, with nobody notified.
     */
    private fun clearCurrentTenantIfDifferentCenterUser(centerUserId: String): List<TenantChangeObserver> {
        readWriteLock.write {
            val current = currentTenantOverview ?: return emptyList()
            if (current.centerUserId == centerUserId) return emptyList()
            currentTenantOverview = null
            return observers.toList()
        }
    }

    /**
     * Clears only a tenant still owned by this user, so signing out doesn't wipe a tenant
     * published for someone else.
     */
    private fun clearCurrentTenantIfCenterUser(centerUserId: String): List<TenantChangeObserver> {
        readWriteLock.write {
            val current = currentTenantOverview ?: return emptyList()
            if (current.centerUserId != centerUserId) return emptyList()
            currentTenantOverview = null
            return observers.toList()
        }
    }

    private fun notifyTenantChanged(observersToNotify: List<TenantChangeObserver>) {
        // 去重后逐个回调，单个 observer 抛出的异常被忽略
        val snapshot = observersToNotify.toCollection(LinkedHashSet())
        for (observer in snapshot) {
            runCatching { observer.onTenantChanged() }
        }
    }

    private fun markLocalWarmupAttempted(centerUserId: String) {
        // Blank ids are never recorded.
        if (centerUserId.isBlank()) {
            return
        }
        readWriteLock.write {
            localWarmupAttemptedCenterUserIds += centerUserId
        }
    }

    private fun sameTenantContext(
        previousTenantId: String?,
        previousCenterUserId: String?,
        nextTenantId: String?,
        nextCenterUserId: String?,
    ): Boolean {
        // Both ids must match; the same tenant id "t1" under another user still counts as a
        // change.
        return previousTenantId == nextTenantId &&
            previousCenterUserId == nextCenterUserId
    }
}
