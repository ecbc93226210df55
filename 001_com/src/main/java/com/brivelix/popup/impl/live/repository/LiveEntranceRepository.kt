/*
 * Loads the live-popup entrance summary for the logged-in user's current tenant and store. It
 * serves the summary from a per-user/tenant/store cache when it can, and otherwise fetches the
 * first live banner from the remote source. loadEntrance checks auth, user id and tenant in that
 * order and returns Skipped at the first gap, then tries the cache, then a throttle shared by all
 * keys, then fetchWithSingleFlight. That method serializes fetches per cache key through a map of
 * mutexes, so callers waiting on the same key reuse what the winner cached. fetchAndCache fills
 * the cache and records the success time that the throttle reads, and clearSession resets all
 * three pieces of state.
 */
package com.brivelix.popup.impl.live.repository

import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.popup.api.LivePopupSkipReason
import com.brivelix.popup.impl.live.data.cache.LiveEntranceCache
import com.brivelix.popup.impl.live.data.remote.LiveBannerRemoteDataSource
import com.brivelix.popup.impl.live.model.toLivePopupSummary
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.capability.TenantCapability
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

internal class LiveEntranceRepository(
    private val remoteDataSource: LiveBannerRemoteDataSource = LiveBannerRemoteDataSource(),
    private val cache: LiveEntranceCache = LiveEntranceCache(),
) {

    /**
     * Guards lastNetworkSuccessAtMs inside isThrottled and markNetworkSuccess.
     */
    private val throttleMutex = Mutex()
    /**
     * One mutex per cache key, created the first time the key is fetched; entries are removed only
     * by clearSession.
     */
    private val requestLocks = ConcurrentHashMap<String, Mutex>()
    /**
     * Null means no network success has been recorded yet, so isThrottled returns false.
     */
    private var lastNetworkSuccessAtMs: Long? = null

    /**
     * forceRefresh skips both the cache read and the throttle, while bypassThrottle skips only the
     * throttle; the result is Skipped, Ready or Failed.
     */
    suspend fun loadEntrance(
        bypassThrottle: Boolean = false,
        forceRefresh: Boolean = false,
    ): LiveEntranceLoadResult {
        val authCapability =
            resolveAuthCapability()?.takeIf { it.isLoggedIn() }
        if (authCapability == null) {
            quill(
                QuillLevel.DEBUG,
                TAG,
            ) { "loadEntrance skipped: not logged in" }
            return LiveEntranceLoadResult.Skipped(LivePopupSkipReason.NOT_LOGGED_IN)
        }

        // A missing or whitespace-only user id is reported with the same NOT_LOGGED_IN reason as a
        // logged-out session.
        val centerUserId =
            authCapability.currentCenterUserId()
                ?.toString()
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
        if (centerUserId == null) {
            quill(
                QuillLevel.DEBUG,
                TAG,
            ) { "loadEntrance skipped: missing centerUserId" }
            return LiveEntranceLoadResult.Skipped(LivePopupSkipReason.NOT_LOGGED_IN)
        }

        val tenant =
            resolveTenantCapability()?.currentTenant()
        if (tenant == null) {
            quill(
                QuillLevel.DEBUG,
                TAG,
            ) { "loadEntrance skipped: no tenant" }
            return LiveEntranceLoadResult.Skipped(LivePopupSkipReason.NO_TENANT)
        }

        val tenantId = tenant.readTenantId()?.trim().orEmpty()
        if (tenantId.isEmpty()) {
            quill(
                QuillLevel.DEBUG,
                TAG,
            ) { "loadEntrance skipped: blank tenantId" }
            return LiveEntranceLoadResult.Skipped(LivePopupSkipReason.NO_TENANT)
        }

        // A missing store id becomes an empty string rather than a skip, so the key still forms,
        // e.g. "42/t1/".
        val storeId =
            tenant.readStoreId()?.trim()?.toString().orEmpty()
        val cacheKey = buildCacheKey(
            centerUserId = centerUserId,
            tenantId = tenantId,
            storeId = storeId
        )

        if (!forceRefresh) {
            when (val lookup: LiveEntranceCache.CacheLookup =
                cache.get(cacheKey = cacheKey, nowMs = nowMs())) {
                is LiveEntranceCache.CacheLookup.Hit ->
                    return LiveEntranceLoadResult.Ready(
                        summary = lookup.entry.summary,
                        fromCache = true,
                    )

                LiveEntranceCache.CacheLookup.Miss -> Unit
            }
        }

        // The throttle is not per key: after a network success at 1000 ms, a cache miss for any
        // key at 20000 ms gives 19000 < 30000 and is skipped.
        if (!forceRefresh && !bypassThrottle && isThrottled(nowMs = nowMs())) {
            quill(
                QuillLevel.DEBUG,
                TAG,
            ) { "loadEntrance skipped: throttled. key=$cacheKey" }
            return LiveEntranceLoadResult.Skipped(LivePopupSkipReason.THROTTLED)
        }

        return fetchWithSingleFlight(cacheKey = cacheKey, forceRefresh = forceRefresh)
    }

    /**
     * Resets all state, so the next loadEntrance misses the cache and cannot be throttled until a
     * new fetch succeeds.
     */
    fun clearSession() {
        cache.clear()
        requestLocks.clear()
        lastNetworkSuccessAtMs = null
        quill(
            QuillLevel.DEBUG,
            TAG,
        ) { "session cleared" }
    }

    private suspend fun fetchWithSingleFlight(
        cacheKey: String,
        forceRefresh: Boolean,
    ): LiveEntranceLoadResult {
        val requestLock = requestLocks.getOrPut(cacheKey) { Mutex() }
        // A request for the same key is in flight: wait for it and reuse what it cached.
        while (!requestLock.tryLock()) {
            // The empty withLock suspends until the current holder releases the lock and then
            // releases it at once. If the holder cached nothing, for example after a Failed fetch,
            // the loop tries tryLock again. A waiter returns a cached hit even when forceRefresh
            // is true.
            requestLock.withLock { }
            when (val lookup: LiveEntranceCache.CacheLookup =
                cache.get(cacheKey, nowMs())) {
                is LiveEntranceCache.CacheLookup.Hit ->
                    return LiveEntranceLoadResult.Ready(
                        summary = lookup.entry.summary,
                        fromCache = true,
                    )

                LiveEntranceCache.CacheLookup.Miss -> Unit
            }
        }
        try {
            // The cache is checked again after taking the lock, because another caller may have
            // filled it between loadEntrance's lookup and this point.
            if (!forceRefresh) {
                when (val lookup: LiveEntranceCache.CacheLookup =
                    cache.get(cacheKey, nowMs())) {
                    is LiveEntranceCache.CacheLookup.Hit ->
                        return LiveEntranceLoadResult.Ready(
                            summary = lookup.entry.summary,
                            fromCache = true,
                        )

                    LiveEntranceCache.CacheLookup.Miss -> Unit
                }
            }
            return fetchAndCache(cacheKey = cacheKey)
        } finally {
            // Unlocking in finally means a thrown error or a cancellation still frees the key for
            // later callers.
            requestLock.unlock()
        }
    }

    private suspend fun fetchAndCache(cacheKey: String): LiveEntranceLoadResult {
        return try {
            val resp = remoteDataSource.listLiveBanners()
            // A non-zero code is a business failure, which writes neither the cache nor the
            // success time, so the next call fetches again.
            if (resp.code != 0) {
                val message = resp.message?.takeIf { it.isNotEmpty() }
                    ?: "live banner list failed with code=${resp.code}"
                quill(
                    QuillLevel.WARN,
                    TAG,
                ) { "loadEntrance business failure. key=$cacheKey msg=$message" }
                return LiveEntranceLoadResult.Failed(message)
            }
            // Only the first banner is used; null or empty data caches a null summary, which later
            // hits return as Ready with a null summary.
            val summary = resp.data?.firstOrNull()?.toLivePopupSummary()
            val now = nowMs()
            cache.put(
                cacheKey = cacheKey,
                summary = summary,
                nowMs = now,
            )
            markNetworkSuccess(now)
            quill(
                QuillLevel.DEBUG,
                TAG,
            ) { "loadEntrance network success. key=$cacheKey bannerId=${summary?.bannerId}" }
            LiveEntranceLoadResult.Ready(
                summary = summary,
                fromCache = false,
            )
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (error: Throwable) {
            val message = error.message.orEmpty().ifEmpty { "live banner list network failure" }
            quill(
                QuillLevel.WARN,
                TAG,
                error,
            ) { "loadEntrance network failure. key=$cacheKey msg=$message ${error.httpSummary()}" }
            LiveEntranceLoadResult.Failed(message)
        }
    }

    /**
     * The comparison is strict, so a call exactly 30000 ms after the last success is not
     * throttled.
     */
    private suspend fun isThrottled(nowMs: Long): Boolean {
        return throttleMutex.withLock {
            val lastSuccessAt = lastNetworkSuccessAtMs ?: return@withLock false
            nowMs - lastSuccessAt < THROTTLE_INTERVAL_MILLIS
        }
    }

    private suspend fun markNetworkSuccess(nowMs: Long) {
        throttleMutex.withLock {
            lastNetworkSuccessAtMs = nowMs
        }
    }

    /**
     * If the capability cannot be resolved, the result is null, and loadEntrance then skips as not
     * logged in.
     */
    private fun resolveAuthCapability(): AuthCapability? {
        return runCatching { Aster.resolve(AuthCapability::class.java) }.getOrNull()
    }

    private fun resolveTenantCapability(): TenantCapability? {
        return runCatching { Aster.resolve(TenantCapability::class.java) }.getOrNull()
    }

    private fun nowMs(): Long = System.currentTimeMillis()

    /**
     * A non-HTTP error yields only its message. An HttpException yields its status code, the
     * request path, and the error body joined onto one line and cut to 500 characters. If reading
     * the body fails, the body part is empty.
     */
    private fun Throwable.httpSummary(): String {
        val httpException = this as? HttpException ?: return message.orEmpty()
        val url = httpException.response()?.raw()?.request?.url
        val errorBody = runCatching {
            httpException.response()?.errorBody()?.string().orEmpty()
        }.getOrDefault("")
            .lineSequence()
            .joinToString(" ") { it.trim() }
            .take(MAX_HTTP_ERROR_BODY_LOG_LENGTH)
        return "code=${httpException.code()} path=${url?.encodedPath.orEmpty()} body=$errorBody"
    }

    // Builds the message only when a writer accepts the level; a failing message is reported instead.
    private inline fun quill(
        level: QuillLevel,
        tag: String,
        throwable: Throwable? = null,
        message: () -> String,
    ) {
        val writers = Quill.selectWriters(level, tag)
        if (writers.isEmpty()) return
        val text = try {
            message()
        } catch (e: Throwable) {
            Quill.publish(
                writers,
                level,
                tag,
                Quill.preserveOriginalThrowable(e, throwable),
                Quill.messageSupplierFailureMessage(throwable)
            )
            return
        }
        Quill.publish(writers, level, tag, throwable, text)
    }

    private companion object {
        private const val TAG = "LiveEntranceRepository"
        private const val MAX_HTTP_ERROR_BODY_LOG_LENGTH = 500
        private const val THROTTLE_INTERVAL_MILLIS = 30_000L

        /**
         * Joins the three ids with slashes, e.g. "42/t1/s3"; an empty store id gives "42/t1/".
         */
        private fun buildCacheKey(
            centerUserId: String,
            tenantId: String,
            storeId: String,
        ): String {
            return "$centerUserId/$tenantId/$storeId"
        }
    }
}
