/*
 * Keeps a locally stored home feed for one cache key and tab in step with the remote feed API, as
 * the Paging RemoteMediator behind a DAO-backed paging source. initialize decides whether opening
 * the feed triggers a network refresh, based on readiness, whether the cache key is still active,
 * a force flag, a stored remote key and how fresh the sync metadata is. load works out the page
 * number from the stored remote key and fetches that page through loadContentPage. It then writes
 * the items, the next remote key and the sync metadata in one DAO call, replacing the rows on
 * refresh and adding to them on append. Failures are recorded in the sync metadata so that the
 * next freshness check treats the cache as stale.
 */
package com.brivelix.home.impl.paging

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import com.brivelix.home.impl.data.local.HomeMappers
import com.brivelix.home.impl.data.local.dao.HomeDao
import com.brivelix.home.impl.data.local.entity.HomeFeedEntity
import com.brivelix.home.impl.data.local.entity.HomeFeedRemoteKeyEntity
import com.brivelix.home.impl.data.local.entity.HomeSyncMetaEntity
import com.brivelix.home.impl.data.remote.HomeRemoteDataSource
import com.brivelix.home.impl.model.state.HomeSection
import java.util.concurrent.CancellationException

@OptIn(ExperimentalPagingApi::class)
internal class HomeFeedRemoteMediator(
    private val cacheKey: String,
    private val tabKey: String,
    private val tabId: Long,
    private val dao: HomeDao,
    private val remoteDataSource: HomeRemoteDataSource,
    private val tenantId: String? = null,
    private val remoteRefreshReady: Boolean = true,
    private val forceRefresh: () -> Boolean = { false },
    private val isCacheKeyActive: () -> Boolean = { true },
) : RemoteMediator<Int, HomeFeedEntity>() {

    // Checks run in order, so an inactive or not-ready mediator skips the refresh even when
    // forceRefresh would return true. A cache with no remote key always refreshes, since append
    // needs that key.
    override suspend fun initialize(): InitializeAction {
        return try {
            when {
                !remoteRefreshReady -> InitializeAction.SKIP_INITIAL_REFRESH
                !isCacheKeyActive() -> InitializeAction.SKIP_INITIAL_REFRESH
                forceRefresh() -> InitializeAction.LAUNCH_INITIAL_REFRESH
                dao.getFeedRemoteKey(cacheKey, tabKey) == null -> InitializeAction.LAUNCH_INITIAL_REFRESH
                hasFreshFeedCache(System.currentTimeMillis()) -> InitializeAction.SKIP_INITIAL_REFRESH
                else -> InitializeAction.LAUNCH_INITIAL_REFRESH
            }
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation still reaches the caller. Any
            // other failure falls through to launching a refresh.
            throw cancelled
        } catch (_: Throwable) {
            InitializeAction.LAUNCH_INITIAL_REFRESH
        }
    }

    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, HomeFeedEntity>,
    ): MediatorResult {
        // While remote refresh is not ready, the mediator reports the end of pagination, so paging
        // serves only what is already stored.
        if (!remoteRefreshReady) return MediatorResult.Success(endOfPaginationReached = true)
        return try {
            if (!isCacheKeyActive()) {
                return MediatorResult.Success(endOfPaginationReached = true)
            }
            val remoteKey = dao.getFeedRemoteKey(cacheKey, tabKey)
            val pageNo = when (loadType) {
                LoadType.REFRESH -> FIRST_PAGE
                // Pages are only added at the end of the feed, so loading before the first page
                // never happens.
                LoadType.PREPEND -> return MediatorResult.Success(endOfPaginationReached = true)
                LoadType.APPEND -> {
                    if (remoteKey == null) {
                        // An append with no stored key cannot know which page comes next, so it
                        // reports an error and does not guess page 1.
                        return MediatorResult.Error(IllegalStateException("Home feed remote key is missing for append."))
                    }
                    if (remoteKey.endOfPaginationReached) {
                        return MediatorResult.Success(endOfPaginationReached = true)
                    }
                    remoteKey.nextPageNo
                }
            }
            val now = System.currentTimeMillis()
            if (loadType == LoadType.REFRESH) {
                forceRefresh()
            }
            // On append, startIndex continues from the rows already stored for this tab. For
            // example, with 20 cached rows the new page is mapped starting at 20, while a refresh
            // starts again at 0.
            val startIndex = if (loadType == LoadType.REFRESH) 0 else dao.countFeed(cacheKey, tabKey)
            val fillOffset = if (loadType == LoadType.APPEND) remoteKey?.nextFillOffset else null
            val result = loadContentPage(
                pageNo = pageNo,
                pageSize = state.config.pageSize,
                fillOffset = fillOffset,
                startIndex = startIndex,
                now = now,
            )
            // The cache key is checked again after the network call because it may have stopped
            // being active while the request ran. In that case the results are dropped and nothing
            // is written under the old key.
            if (!isCacheKeyActive()) {
                return MediatorResult.Success(endOfPaginationReached = true)
            }
            val nextRemoteKey = HomeFeedRemoteKeyEntity(
                cacheKey = cacheKey,
                tabKey = tabKey,
                tabId = tabId,
                nextPageNo = pageNo + 1,
                nextFillOffset = result.nextFillOffset,
                endOfPaginationReached = result.endOfPaginationReached,
                updateTime = now,
            )
            val syncMeta = HomeMappers.syncMeta(
                cacheKey = cacheKey,
                section = HomeSection.FEED,
                subKey = tabKey,
                now = now,
            )
            // Refresh replaces the tab's rows and key together, while append only adds rows and
            // moves the key forward.
            if (loadType == LoadType.REFRESH) {
                dao.replaceFeedPage(cacheKey, tabKey, result.items, nextRemoteKey, syncMeta)
            } else {
                dao.appendFeedPage(result.items, nextRemoteKey, syncMeta)
            }
            MediatorResult.Success(endOfPaginationReached = result.endOfPaginationReached)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Throwable) {
            // The error is recorded before the failure is returned, so hasFreshFeedCache sees
            // lastErrorSummary and the next initialize launches a refresh.
            persistErrorMeta()
            MediatorResult.Error(error)
        }
    }

    private suspend fun hasFreshFeedCache(now: Long): Boolean {
        val meta = dao.getSyncMeta(
            cacheKey = cacheKey,
            section = "FEED",
            subKey = tabKey,
        ) ?: return false
        // The cache counts as fresh only if it was synced at least once, its last sync recorded no
        // error, and it is less than FEED_TTL_MILLIS (120000 ms) old. For example, an updateTime
        // of 100000 with now at 200000 is 100000 ms old, so it is fresh.
        return meta.updateTime > 0L &&
            meta.lastErrorSummary == null &&
            now - meta.updateTime < FEED_TTL_MILLIS
    }

    private suspend fun loadContentPage(
        pageNo: Int,
        pageSize: Int,
        fillOffset: Int?,
        startIndex: Int,
        now: Long,
    ): FeedPageResult {
        val response = remoteDataSource.getHomeFeedTabContents(
            tabId = tabId,
            pageNo = pageNo,
            pageSize = pageSize,
            fillOffset = fillOffset,
            tenantId = tenantId,
        )
        // Any nonzero response code is thrown as an IllegalStateException, which load turns into
        // MediatorResult.Error.
        if (response.code != 0) {
            error("Home feed response code=${response.code}.")
        }
        val payload = response.data
        val items = payload?.list.orEmpty()
        return FeedPageResult(
            items = HomeMappers.feedResponsesToEntities(
                cacheKey = cacheKey,
                tabKey = tabKey,
                tabId = tabId,
                responses = items,
                startIndex = startIndex,
                now = now,
            ),
            nextFillOffset = payload?.nextFillOffset,
            endOfPaginationReached = items.isEmpty(),
        )
    }

    private suspend fun persistErrorMeta() {
        try {
            val now = System.currentTimeMillis()
            val current = dao.getSyncMeta(
                cacheKey = cacheKey,
                section = "FEED",
                subKey = tabKey,
            )
            dao.insertSyncMeta(
                HomeSyncMetaEntity(
                    cacheKey = cacheKey,
                    section = "FEED",
                    subKey = tabKey,
                    updateTime = current?.updateTime ?: 0L,
                    lastAccessTime = current?.lastAccessTime ?: now,
                    lastErrorSummary = FEED_ERROR_SUMMARY,
                )
            )
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Throwable) {
            // Preserve the original mediator failure.
        }
    }

    private data class FeedPageResult(
        val items: List<HomeFeedEntity>,
        val nextFillOffset: Int?,
        val endOfPaginationReached: Boolean,
    )

    private companion object {
        private const val FIRST_PAGE = 1
        private const val FEED_TTL_MILLIS = 2 * 60 * 1000L
        private const val FEED_ERROR_SUMMARY = "Home feed sync failed."
    }
}
