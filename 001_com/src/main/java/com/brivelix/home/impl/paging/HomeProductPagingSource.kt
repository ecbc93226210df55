/*
 * Loads forward-only pages of home products for one tab from the remote source and maps them into
 * feed items whose positions continue across pages. Page keys start at 1, and prevKey is always
 * null. The product user type is resolved once and reused by every later load. A non-zero response
 * code or any thrown failure becomes LoadResult.Error, except cancellation.
 */
package com.brivelix.home.impl.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.brivelix.home.impl.data.local.HomeMappers
import com.brivelix.home.impl.data.remote.HomeRemoteDataSource
import com.brivelix.home.impl.model.domain.HomeFeedItem
import com.brivelix.home.impl.model.transmit.resp.HomeProductResp
import com.brivelix.home.impl.model.transmit.resp.PagerResp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class HomeProductPagingSource(
    private val cacheKey: String,
    private val tabId: Long,
    private val remoteDataSource: HomeRemoteDataSource,
    private val productUserTypeProvider: suspend () -> Int,
) : PagingSource<Int, HomeFeedItem>() {
    private val userTypeMutex = Mutex()
    private var cachedProductUserType: Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, HomeFeedItem> {
        return try {
            val pageNo = params.key ?: FIRST_PAGE
            val pageSize = params.loadSize
            val page = remoteDataSource.getHomeProductPage(
                pageNo,
                pageSize,
                productUserType(),
            )
            // check throws IllegalStateException, which the Throwable branch below turns into
            // LoadResult.Error.
            check(page.code == 0) {
                "Home product response code=${page.code}."
            }

            val pager = page.data
            val responses = pager?.list.orEmpty()
            // Gives each item a running position, so page 3 with size 20 starts at offset 40.
            val posOffset = (pageNo - FIRST_PAGE) * pageSize
            val items = HomeMappers.productResponsesToDomainItems(
                cacheKey,
                tabId,
                responses,
                posOffset,
                System.currentTimeMillis(),
            )

            LoadResult.Page(
                data = items,
                prevKey = null,
                nextKey = if (endReached(pager, responses, pageNo, pageSize)) null else pageNo + 1,
            )
        } catch (error: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of becoming an error
            // page.
            throw error
        } catch (error: Throwable) {
            LoadResult.Error(error)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, HomeFeedItem>): Int? {
        val anchorPosition = state.anchorPosition ?: return null
        val anchorPage = state.closestPageToPosition(anchorPosition) ?: return null
        // Since prevKey is always null, this usually takes nextKey minus 1, the anchor page's own
        // number: nextKey 4 refreshes page 3. A last page has neither key, so refresh restarts at
        // the first page.
        return anchorPage.prevKey?.plus(FIRST_PAGE) ?: anchorPage.nextKey?.minus(FIRST_PAGE)
    }

    private fun endReached(
        page: PagerResp<HomeProductResp>?,
        responses: List<HomeProductResp>,
        pageNo: Int,
        pageSize: Int,
    ): Boolean {
        val total = page?.total
        if (total != null) {
            // With total 45 and size 20, page 2 gives 40 and continues, and page 3 gives 60 and
            // stops.
            return pageNo * pageSize >= total
        }
        // Without a total, paging stops only on an empty page.
        return responses.isEmpty()
    }

    // Resolves the user type once and caches it; the mutex keeps concurrent loads from calling the provider twice.
    private suspend fun productUserType(): Int {
        val cached = cachedProductUserType
        if (cached != null) return cached

        return userTypeMutex.withLock {
            // Checked again under the lock because another load may have filled the cache while
            // this one waited.
            cachedProductUserType ?: productUserTypeProvider().also { cachedProductUserType = it }
        }
    }

    private companion object {
        private const val FIRST_PAGE = 1
    }
}
