/*
 * Serves the home screen from a Room cache partitioned by cache key, plus remote paging for
 * product tabs. observeHomeShell and observeCachedTabContent rebuild their DAO queries or Pager
 * through flatMapLatest whenever the key provider emits a new key or feed scope. refresh and
 * switchIdentityScope move the provider to the current identity before the sync coordinator fills
 * the cache. Two last-touch maps guarded by accessTouchMutex limit access-time writes to one per
 * 30 seconds per key. Generation maps guarded by feedRefreshGenerationLock hand each forced
 * refresh to each tab's mediator once.
 */
package com.brivelix.home.impl.data.repository

import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import com.brivelix.home.impl.data.local.HomeCacheKeyProvider
import com.brivelix.home.impl.data.local.HomeCacheScope
import com.brivelix.home.impl.data.local.HomeIdentityReader
import com.brivelix.home.impl.data.local.HomeIdentitySnapshot
import com.brivelix.home.impl.data.local.HomeMappers
import com.brivelix.home.impl.data.local.dao.HomeDao
import com.brivelix.home.impl.data.remote.HomeRemoteDataSource
import com.brivelix.home.impl.data.sync.HomeSyncCoordinator
import com.brivelix.home.impl.data.sync.HomeSyncReason
import com.brivelix.home.impl.data.sync.HomeSyncResult
import com.brivelix.home.impl.model.domain.HomeFeedItem
import com.brivelix.home.impl.model.domain.HomeLive
import com.brivelix.home.impl.model.domain.HomeShell
import com.brivelix.home.impl.model.domain.HomeShellObservation
import com.brivelix.home.impl.model.domain.HomeTab
import com.brivelix.home.impl.model.domain.toHomeTabKey
import com.brivelix.home.impl.model.transmit.req.HomeLivePageReq
import com.brivelix.home.impl.model.transmit.resp.HomeLivePageContentResp
import com.brivelix.home.impl.paging.HomeFeedRemoteMediator
import com.brivelix.home.impl.paging.HomeProductPagingSource
import com.brivelix.home.impl.viewmodel.HomeViewModelRepository
import com.brivelix.user.api.model.UserInfoBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** 首页缓存仓库，负责聚合本地 Room 与远端同步数据。 */
internal class HomeRepository(
    private val dao: HomeDao,
    private val cacheKeyProvider: HomeCacheKeyProvider,
    private val remoteDataSource: HomeRemoteDataSource,
    private val syncCoordinator: HomeSyncCoordinator,
    private val productUserTypeProvider: suspend () -> Int = { DEFAULT_PRODUCT_USER_TYPE }
) : HomeViewModelRepository {

    /** 返回当前首页缓存 key。 */
    override fun currentCacheKey(): String {
        return cacheKeyProvider.currentCacheKey()
    }

    /** 监听首页头部壳层数据，并在访问时按冷却间隔写入 Banner 和 Tab 的访问时间。 */
    override fun observeHomeShell(): Flow<HomeShellObservation> {
        // flatMapLatest cancels the previous key's DAO subscriptions when the key changes, so rows
        // from an old cache key are never combined with the new one.
        return cacheKeyProvider.observeCacheKey().flatMapLatest { cacheKey ->
            combine(
                dao.observeBanners(cacheKey),
                dao.observeKingKongs(cacheKey),
                dao.observeFeatureFloors(cacheKey),
                dao.observeTabs(cacheKey)
            ) { banners, kingKongs, featureFloors, tabs ->
                val identityForTab = cacheKeyProvider.currentIdentity()
                // The identity is read each time any of the four DAO flows emits, not observed, so
                // an identity change alone does not re-filter the tabs. If every tab is filtered
                // out or none are cached, the list becomes a single HomeTab.default(). The tabs
                // are therefore never empty, and hasTabs below is always true.
                val tabDomains = tabs
                    .map(HomeMappers::tabEntityToDomain)
                    .filterNot { tab -> tab.isProductTab && !canShowProductTab(identityForTab) }
                    .ifEmpty { listOf(HomeTab.default()) }

                // distinctUntilChanged drops an observation equal to the previous one before
                // onEach runs, so a repeat does not reach touchShellAccessTime.
                HomeShellObservation(
                    cacheKey = cacheKey,
                    shell = HomeShell(
                        banners = banners.map(HomeMappers::bannerEntityToDomain),
                        kingKongs = kingKongs.map(HomeMappers::kingKongEntityToDomain),
                        featureFloors = HomeMappers.featureFloorEntitiesToDomain(featureFloors),
                        tabs = tabDomains
                    )
                )
            }
                .distinctUntilChanged()
                .onEach { observation ->
                    touchShellAccessTime(
                        cacheKey = observation.cacheKey,
                        hasBanners = observation.shell.banners.isNotEmpty(),
                        hasKingKongs = observation.shell.kingKongs.isNotEmpty(),
                        hasFeatureFloors = observation.shell.featureFloors.isNotEmpty(),
                        hasTabs = observation.shell.tabs.isNotEmpty()
                    )
                }
        }
    }

    /**
     * 监听并分页供给指定 Tab 的 Feed 数据。
     * 缓存 Tab 进入分页流时会写入访问时间。
     */
    override fun observeTabContent(tab: HomeTab): Flow<PagingData<HomeFeedItem>> {
        // Product tabs page straight from the remote source and are not cached. Every other tab
        // goes through Room with a RemoteMediator.
        if (tab.isProductTab) return observeProductTabContent(tab)
        return observeCachedTabContent(tab)
    }

    @OptIn(ExperimentalPagingApi::class)
    private fun observeCachedTabContent(tab: HomeTab): Flow<PagingData<HomeFeedItem>> {
        // stableValue is the single key used by the mediator, the Room feed query, the access-time
        // row and the forced-refresh bookkeeping. All four must agree for the mediator's writes to
        // show up in the PagingSource.
        val homeTabKey = tab.toHomeTabKey()
        return cacheKeyProvider.observeFeedScope().flatMapLatest { feedScope ->
            val cacheKey = feedScope.cacheKey
            // The identity is captured once per feed scope. isCacheKeyActive compares against this
            // snapshot, so the mediator stops writing once the key or the identity has moved on.
            val identitySnapshot = cacheKeyProvider.currentIdentity()
            // A fresh Pager is built for each feed scope. The first load asks for 30 rows (10 ×
            // 3), later pages for 10, and a prefetch distance of 1 means the next page loads only
            // when one item from the edge.
            Pager(
                config = PagingConfig(
                    pageSize = PAGE_SIZE,
                    prefetchDistance = MIN_PREFETCH_DISTANCE,
                    initialLoadSize = PAGE_SIZE * INITIAL_LOAD_PAGE_MULTIPLIER,
                    enablePlaceholders = false
                ),
                remoteMediator = HomeFeedRemoteMediator(
                    cacheKey = cacheKey,
                    tabKey = homeTabKey.stableValue,
                    tabId = tab.id,
                    dao = dao,
                    remoteDataSource = remoteDataSource,
                    tenantId = identitySnapshot.tenantId,
                    remoteRefreshReady = feedScope.remoteRefreshReady,
                    forceRefresh = { isFeedRefreshForced(cacheKey, homeTabKey.stableValue) },
                    isCacheKeyActive = {
                        isCacheKeyActive(cacheKey, identitySnapshot)
                    }
                ),
                pagingSourceFactory = {
                    dao.observeFeed(cacheKey, homeTabKey.stableValue)
                }
            ).flow
                .onStart { touchFeedAccessTime(cacheKey, homeTabKey.stableValue) }
                .map { pagingData -> pagingData.map(HomeMappers::feedEntityToDomain) }
        }
    }

    // Whether the product tab may request data is checked only when the cache key emits. An
    // identity change under an unchanged key keeps the previous decision.
    private fun observeProductTabContent(tab: HomeTab): Flow<PagingData<HomeFeedItem>> {
        return cacheKeyProvider.observeCacheKey().flatMapLatest { cacheKey ->
            if (!canRequestProductTab()) {
                // The tab then shows one empty PagingData and performs no remote call until the
                // next cache key.
                flowOf(PagingData.empty())
            } else {
                Pager(
                    config = PagingConfig(
                        pageSize = PAGE_SIZE,
                        prefetchDistance = MIN_PREFETCH_DISTANCE,
                        initialLoadSize = PAGE_SIZE,
                        enablePlaceholders = false
                    ),
                    pagingSourceFactory = {
                        HomeProductPagingSource(
                            cacheKey = cacheKey,
                            tabId = tab.id,
                            remoteDataSource = remoteDataSource,
                            productUserTypeProvider = productUserTypeProvider
                        )
                    }
                ).flow
            }
        }
    }

    // The TENANT scope shows the product tab regardless of what the identity snapshot allows.
    private fun canShowProductTab(identitySnapshot: HomeIdentitySnapshot): Boolean {
        return identitySnapshot.canShowProductTab() || cacheKeyProvider.currentScope() == HomeCacheScope.TENANT
    }

    private fun canRequestProductTab(): Boolean {
        return cacheKeyProvider.currentIdentity().canRequestProductTab() ||
            cacheKeyProvider.currentScope() == HomeCacheScope.TENANT
    }

    // Only the provider's reader is replaced. This class reads the identity through
    // currentIdentity at each use, so later calls see the new reader.
    fun replaceIdentityReader(reader: HomeIdentityReader) {
        cacheKeyProvider.replaceIdentityReader(reader)
    }

    /**
     * 按身份上下文切换 Room 缓存域；是否继续远端同步由调用方自行决定。
     *
     * @param reason 身份切换或刷新触发原因，skipTtl 为真时会打开强制刷新标记。
     * @param resolvedUserInfo 已解析的用户信息。
     * @return 切换后的 Room cacheKey。
     */
    override suspend fun switchIdentityScope(reason: HomeSyncReason, resolvedUserInfo: UserInfoBean?): String {
        // Reasons that do not switch the cache key return the current key untouched, with no
        // forced-refresh mark and no logout cleanup.
        if (!reason.switchesCacheKey) return cacheKeyProvider.currentCacheKey()

        val identity = cacheKeyProvider.currentIdentity()
        switchIdentityScope(reason, identity)
        return cacheKeyProvider.currentCacheKey()
    }

    // Returns true on every path, so refresh always goes on to sync after switching.
    private suspend fun switchIdentityScope(reason: HomeSyncReason, identity: HomeIdentitySnapshot): Boolean {
        // The old key is captured before switching so a logout can delete the previous user's rows
        // afterwards.
        val previousCacheKey = cacheKeyProvider.currentCacheKey()
        val cacheKey = cacheKeyProvider.switchToResolvedIdentity(identity)
        if (reason.skipTtl) markFeedRefreshForced(cacheKey)
        // Clearing happens only on LOGOUT and only if the key actually changed. Clearing an
        // unchanged key would wipe the cache the new scope is about to display.
        if (reason == HomeSyncReason.LOGOUT && previousCacheKey != cacheKey) {
            dao.clearCacheForKey(previousCacheKey)
        }
        return true
    }

    /** 按当前身份上下文切换 Room cacheKey，并返回该 cacheKey。 */
    fun switchCacheKeyToCurrentIdentity(): String {
        // Unlike switchIdentityScope, this sets no forced-refresh mark and clears no old cache.
        return cacheKeyProvider.switchToCurrentIdentity()
    }

    /**
     * 首页同步只维护首页数据域。
     *
     * 先按当前身份快照确定缓存域，再交给同步协调器同步首页壳层数据。
     */
    override suspend fun refresh(reason: HomeSyncReason, resolvedUserInfo: UserInfoBean?): HomeSyncResult {
        // One identity snapshot drives the scope comparison, the key switch and the sync, so all
        // three agree even if the reader changes mid-call.
        val identity = cacheKeyProvider.currentIdentity()
        val previousScope = cacheKeyProvider.currentScope()
        val targetScope = cacheKeyProvider.scopeOf(identity)
        // A scope change takes the full switch path even when the reason itself does not switch
        // keys. Otherwise the identity is still resolved, which can move the key within the same
        // scope.
        if (reason.switchesCacheKey || previousScope != targetScope) {
            if (!switchIdentityScope(reason, identity)) return HomeSyncResult.SUCCESS
        } else {
            cacheKeyProvider.switchToResolvedIdentity(identity)
        }
        // On the switch path the key is marked twice. With a skipTtl reason and a counter at 4,
        // the key ends at generation 6, and each tab still consumes that once.
        if (reason.skipTtl) markFeedRefreshForced(cacheKeyProvider.currentCacheKey())
        val cacheKey = cacheKeyProvider.currentCacheKey()
        return syncCoordinator.syncHomeShell(cacheKey, reason, identity)
    }

    /** 拉取当前租户的直播内容（contentType 为 3 的条目）。 */
    override suspend fun loadLatestLives(): List<HomeLive> {
        val identity = cacheKeyProvider.currentIdentity()
        // A missing or blank tenant id returns an empty list without touching the network.
        val tenantId = identity.tenantId?.trim()?.takeIf { it.isNotEmpty() } ?: return emptyList()
        val response = remoteDataSource.getHomeLivePage(
            HomeLivePageReq(
                tenantIds = tenantId
            )
        )
        // A non-zero code throws IllegalStateException carrying the code and message to the
        // caller.
        check(response.code == 0) {
            "Home live page request failed. code=${response.code} message=${response.message}"
        }
        // A null data or list yields an empty result. Only contentType 3 entries are kept, and
        // entries without a non-blank contentId are dropped by liveContentToDomain.
        return response.data?.list.orEmpty()
            .filter { content -> content.contentType == 3 }
            .mapNotNull { liveContent -> liveContentToDomain(liveContent) }
    }

    /** 清理指定时间之前未访问的缓存数据。 */
    suspend fun cleanExpiredCache(expireBefore: Long) {
        dao.deleteExpiredCache(expireBefore)
    }

    private suspend fun touchShellAccessTime(
        cacheKey: String,
        hasBanners: Boolean,
        hasKingKongs: Boolean,
        hasFeatureFloors: Boolean,
        hasTabs: Boolean
    ) {
        // Nothing is recorded while every section is empty.
        if (!hasBanners && !hasKingKongs && !hasFeatureFloors && !hasTabs) return
        // Throttle example: after a touch at t=100000, an emission at t=120000 is skipped (20000 <
        // 30000), and one at t=130000 writes again. A key never touched counts as 0, so its first
        // touch passes.
        val now = System.currentTimeMillis()
        // The check and update run under the mutex so concurrent collectors of the same key cannot
        // both pass. The DAO write happens after the lock is released.
        val shouldTouch = accessTouchMutex.withLock {
            val lastAccessAt = lastShellAccessTouchAt[cacheKey] ?: 0L
            if (now - lastAccessAt < ACCESS_TOUCH_INTERVAL_MILLIS) {
                return@withLock false
            }
            lastShellAccessTouchAt[cacheKey] = now
            true
        }
        if (!shouldTouch) return

        // Banners, king-kong entries and feature floors share the single BANNER meta row.
        if (hasBanners || hasKingKongs || hasFeatureFloors) {
            dao.updateSyncMetaAccessTime(cacheKey, "BANNER", DEFAULT_SUB_KEY, now)
        }
        if (hasTabs) dao.updateSyncMetaAccessTime(cacheKey, "TAB", DEFAULT_SUB_KEY, now)
    }

    private fun liveContentToDomain(response: HomeLivePageContentResp): HomeLive? {
        val contentId = response.contentId?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return HomeLive(
            id = contentId,
            name = response.contentName?.trim()?.takeIf { it.isNotEmpty() },
            coverUrl = response.contentPicUrl?.trim()?.takeIf { it.isNotEmpty() },
            liveTenantId = response.contentLiveTenantId?.toString(),
            status = response.contentLiveStatus
        )
    }

    // Runs from onStart, so each new collection of a tab's Pager flow records access, subject to
    // the same 30-second throttle per cache key and tab.
    private suspend fun touchFeedAccessTime(
        cacheKey: String,
        tabKey: String
    ) {
        val accessKey = "$cacheKey|$tabKey"
        val now = System.currentTimeMillis()
        val shouldTouch = accessTouchMutex.withLock {
            val lastAccessAt = lastFeedAccessTouchAt[accessKey] ?: 0L
            if (now - lastAccessAt < ACCESS_TOUCH_INTERVAL_MILLIS) {
                return@withLock false
            }
            lastFeedAccessTouchAt[accessKey] = now
            true
        }
        if (!shouldTouch) return
        dao.updateSyncMetaAccessTime(cacheKey, "FEED", tabKey, now)
    }

    // The counter is global across keys, and each key keeps only its latest generation, so
    // repeated marks collapse into one pending refresh per tab.
    private fun markFeedRefreshForced(cacheKey: String) {
        synchronized(feedRefreshGenerationLock) {
            feedRefreshGeneration += 1L
            forcedFeedRefreshGenerations[cacheKey] = feedRefreshGeneration
        }
    }

    // Example: marking K sets generation 5. Tab A's first call finds no consumed entry, records 5
    // and returns true, and its next call returns false. Tab B still gets true once. Marking K
    // again (generation 6) re-arms A.
    private fun isFeedRefreshForced(cacheKey: String, tabKey: String): Boolean {
        synchronized(feedRefreshGenerationLock) {
            val refreshGeneration = forcedFeedRefreshGenerations[cacheKey] ?: return false
            val feedRefreshKey = "$cacheKey|$tabKey"
            val latestConsumedGeneration = consumedFeedRefreshGenerations[feedRefreshKey]
            if (latestConsumedGeneration == refreshGeneration) return false

            consumedFeedRefreshGenerations[feedRefreshKey] = refreshGeneration
            return true
        }
    }

    /**
     * 由 RemoteMediator 调用，判断是否仍可写入缓存。
     *
     * cacheKey 与 identitySnapshot 都仍是当前值时才返回 true。
     */
    private fun isCacheKeyActive(cacheKey: String, identitySnapshot: HomeIdentitySnapshot): Boolean {
        // Both the key and the captured identity must still match. Any identity change under the
        // same key makes the mediator stop writing.
        return cacheKeyProvider.currentCacheKey() == cacheKey &&
            cacheKeyProvider.currentIdentity() == identitySnapshot
    }

    companion object {
        const val PAGE_SIZE = 10
        const val INITIAL_LOAD_PAGE_MULTIPLIER = 3
        private const val MIN_PREFETCH_DISTANCE = 1
        /**
         * Minimum gap between two access-time writes for the same shell key, or for the same key
         * and tab pair.
         */
        const val ACCESS_TOUCH_INTERVAL_MILLIS = 30_000L
        private const val DEFAULT_SUB_KEY = "default"
        private const val DEFAULT_PRODUCT_USER_TYPE = 0
    }

    // Guards both last-touch maps. Their entries are only ever added or updated here.
    private val accessTouchMutex = Mutex()
    private val lastShellAccessTouchAt = mutableMapOf<String, Long>()
    private val lastFeedAccessTouchAt = mutableMapOf<String, Long>()
    private var feedRefreshGeneration = 0L
    // A plain monitor rather than a Mutex, because markFeedRefreshForced and isFeedRefreshForced
    // are non-suspending. isFeedRefreshForced is called from the mediator's forceRefresh lambda.
    private val feedRefreshGenerationLock = Any()
    private val forcedFeedRefreshGenerations = mutableMapOf<String, Long>()
    private val consumedFeedRefreshGenerations = mutableMapOf<String, Long>()
}
