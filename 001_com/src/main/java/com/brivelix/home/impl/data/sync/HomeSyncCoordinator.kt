/*
 * Refreshes the local home-screen cache by fetching the operation config (banners, king-kong
 * entries, feature floor), optional tenant banners and feed tabs, then writing them through the
 * DAO. syncHomeShell holds a mutex for the whole run and syncs the banner section, then the tab
 * section, collecting one error per failed section. Each section first calls HomeSyncPolicy with
 * the reason, the stored update time and last error summary, its TTL and the current time. If a
 * sync is needed, the section replaces its rows together with a sync-meta record. On failure it
 * writes an error summary into that meta and returns a HomeSectionError, which is blocking only
 * when no cached rows exist for the key.
 */
package com.brivelix.home.impl.data.sync

import com.brivelix.home.impl.data.local.HomeIdentitySnapshot
import com.brivelix.home.impl.data.local.HomeMappers
import com.brivelix.home.impl.data.local.dao.HomeDao
import com.brivelix.home.impl.data.local.entity.HomeSyncMetaEntity
import com.brivelix.home.impl.data.remote.HomeRemoteDataSource
import com.brivelix.home.impl.model.state.HomeSection
import com.brivelix.home.impl.model.state.HomeSectionError
import com.brivelix.home.impl.model.transmit.resp.HomeOperationBannerResp
import com.brivelix.home.impl.model.transmit.resp.HomeOperationConfigResp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class HomeSyncCoordinator(
    private val dao: HomeDao,
    private val remoteDataSource: HomeRemoteDataSource
) {
    /**
     * Held across all of syncHomeShell, so concurrent callers run one after another and one run's
     * meta reads and writes never interleave with another's.
     */
    private val syncMutex = Mutex()

    suspend fun syncHomeShell(
        cacheKey: String,
        reason: HomeSyncReason,
        identity: HomeIdentitySnapshot = HomeIdentitySnapshot()
    ): HomeSyncResult = syncMutex.withLock {
        val errors = mutableListOf<HomeSectionError>()
        // Each section returns null on success or when skipped, so the result holds only failed
        // sections, one entry at most for each.
        syncHomeOperation(cacheKey, reason, identity)?.let(errors::add)
        syncTabs(cacheKey, reason)?.let(errors::add)
        HomeSyncResult(errors)
    }

    private suspend fun syncHomeOperation(
        cacheKey: String,
        reason: HomeSyncReason,
        identity: HomeIdentitySnapshot
    ): HomeSectionError? {
        // Any thrown error, including a non-zero response code, becomes a failed result; returning
        // early to skip still counts as success.
        val sectionSync = runCatching {
            if (!shouldSync(cacheKey, HomeSection.BANNER, BANNER_TTL_MILLIS, reason)) {
                return@runCatching
            }

            // One timestamp, taken before the fetch, stamps all three entity lists and the meta.
            val syncedAt = System.currentTimeMillis()
            val (operationConfig, tenantBanners) = fetchHomeOperationAndTenantBanners(identity)
            val bannerEntities = HomeMappers.mergedBannerEntities(
                cacheKey,
                tenantBanners,
                operationConfig?.banners.orEmpty(),
                syncedAt
            )
            val kingKongEntities = HomeMappers.kingKongResponsesToEntities(
                cacheKey,
                operationConfig?.kingKongs.orEmpty(),
                syncedAt
            )
            val featureEntities = HomeMappers.featureFloorResponseToEntities(
                cacheKey,
                operationConfig?.feature,
                syncedAt
            )
            dao.replaceHomeOperation(
                cacheKey,
                bannerEntities,
                kingKongEntities,
                featureEntities,
                HomeMappers.syncMeta(cacheKey, HomeSection.BANNER, DEFAULT_SUB_KEY, syncedAt)
            )
        }.onFailure { error ->
            if (error is CancellationException) throw error
        }

        // Cancellation was rethrown in onFailure, so only real failures reach the error path
        // below.
        if (sectionSync.isSuccess) {
            return null
        }

        persistErrorMeta(cacheKey, HomeSection.BANNER)
        // Any cached rows count; for example, zero banners but three king-kongs makes the error
        // non-blocking.
        val hasCache = dao.countBanners(cacheKey) != 0 ||
            dao.countKingKongs(cacheKey) != 0 ||
            dao.countFeatureFloors(cacheKey) != 0
        return sectionError(HomeSection.BANNER, reason, !hasCache)
    }

    private suspend fun fetchHomeOperationAndTenantBanners(
        identity: HomeIdentitySnapshot
    ): Pair<HomeOperationConfigResp?, List<HomeOperationBannerResp>> {
        return coroutineScope {
            // Both requests run concurrently; if the home call throws, coroutineScope cancels the
            // tenant request and rethrows.
            val homeResponseDeferred = async { remoteDataSource.getHomeOperationConfig() }
            // Tenant banners are optional; any failure falls back to an empty list.
            val tenantResponseDeferred = if (identity.hasTenantContext()) {
                async { runCatching { remoteDataSource.getTenantBanners() }.getOrNull() }
            } else {
                null
            }
            val homeResponse = homeResponseDeferred.await()
            // A bad home code fails the whole banner section, even if tenant banners succeeded.
            if (homeResponse.code != 0) {
                throw IllegalStateException("Home banner response code=${homeResponse.code}.")
            }
            // A null deferred, a null result, a non-zero code or null data all give an empty list.
            val tenantBanners = tenantResponseDeferred
                ?.await()
                ?.takeIf { response -> response.code == 0 }
                ?.data
                .orEmpty()
            homeResponse.data to tenantBanners
        }
    }

    private suspend fun syncTabs(
        cacheKey: String,
        reason: HomeSyncReason
    ): HomeSectionError? {
        val sectionSync = runCatching {
            if (!shouldSync(cacheKey, HomeSection.TAB, TAB_TTL_MILLIS, reason)) {
                return@runCatching
            }

            val response = remoteDataSource.getHomeFeedTabs()
            if (response.code != 0) {
                throw IllegalStateException("Home tab response code=${response.code}.")
            }
            // Unlike the banner section, missing tab data is treated as a failure, not as an empty
            // write.
            val data = response.data ?: throw IllegalStateException("Home tab response data is null.")
            val syncedAt = System.currentTimeMillis()
            val entities = HomeMappers.tabResponsesToEntities(cacheKey, data, syncedAt)
            val meta = HomeMappers.syncMeta(cacheKey, HomeSection.TAB, DEFAULT_SUB_KEY, syncedAt)
            // An empty list only refreshes the meta and keeps previously cached tabs; otherwise
            // the DAO replaces the tabs and the meta together.
            if (entities.isNotEmpty()) {
                dao.replaceTabs(cacheKey, entities, meta)
            } else {
                dao.insertSyncMeta(meta)
            }
        }.onFailure { error ->
            if (error is CancellationException) throw error
        }

        if (sectionSync.isSuccess) {
            return null
        }

        persistErrorMeta(cacheKey, HomeSection.TAB)
        val hasCache = dao.countTabs(cacheKey) != 0
        return sectionError(HomeSection.TAB, reason, !hasCache)
    }

    private suspend fun shouldSync(
        cacheKey: String,
        section: HomeSection,
        ttlMillis: Long,
        reason: HomeSyncReason
    ): Boolean {
        // Meta is keyed by cache key, section enum name and the fixed sub key; when none exists,
        // the policy receives nulls.
        val meta = dao.getSyncMeta(cacheKey, section.name, DEFAULT_SUB_KEY)
        return HomeSyncPolicy.shouldSync(
            reason,
            meta?.updateTime,
            meta?.lastErrorSummary,
            ttlMillis,
            System.currentTimeMillis()
        )
    }

    private suspend fun persistErrorMeta(cacheKey: String, section: HomeSection) {
        // Errors other than cancellation are swallowed, so a failed meta write cannot replace the
        // section's own error result.
        runCatching {
            val now = System.currentTimeMillis()
            val existing = dao.getSyncMeta(cacheKey, section.name, DEFAULT_SUB_KEY)
            dao.insertSyncMeta(
                HomeSyncMetaEntity(
                    cacheKey,
                    section.name,
                    DEFAULT_SUB_KEY,
                    existing?.updateTime ?: 0L,
                    existing?.lastAccessTime ?: now,
                    logSummary(section)
                )
            )
        }.onFailure { error ->
            if (error is CancellationException) throw error
        }
    }

    private fun sectionError(
        section: HomeSection,
        reason: HomeSyncReason,
        blocking: Boolean
    ): HomeSectionError {
        // Carries the reason name, the blocking flag, a fixed error code and the section's summary
        // text.
        return HomeSectionError(
            section,
            DEFAULT_SUB_KEY,
            reason.name,
            blocking,
            true,
            "home_sync_failed",
            logSummary(section)
        )
    }

    private fun logSummary(section: HomeSection): String {
        return when (section) {
            HomeSection.BANNER -> "Home banner sync failed."
            HomeSection.TAB -> "Home tab sync failed."
            // No section in this class passes FEED; the branch is needed for the exhaustive when.
            HomeSection.FEED -> "Home feed sync failed."
        }
    }

    private companion object {
        private const val DEFAULT_SUB_KEY = "default"
        /**
         * 2 minutes, which is 120,000 ms.
         */
        private const val BANNER_TTL_MILLIS = 2 * 60 * 1000L
        /**
         * 6 hours, which is 21,600,000 ms.
         */
        private const val TAB_TTL_MILLIS = 6 * 60 * 60 * 1000L
    }
}
