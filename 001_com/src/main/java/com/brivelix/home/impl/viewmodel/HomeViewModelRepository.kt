/*
 * Declares the data operations the home view model relies on: streams of the page shell and of
 * paged feed items per tab, refreshes tagged with a sync reason, the latest lives, and
 * identity-scope switches.
 */
package com.brivelix.home.impl.viewmodel

import androidx.paging.PagingData
import com.brivelix.home.impl.data.sync.HomeSyncReason
import com.brivelix.home.impl.data.sync.HomeSyncResult
import com.brivelix.home.impl.model.domain.HomeFeedItem
import com.brivelix.home.impl.model.domain.HomeLive
import com.brivelix.home.impl.model.domain.HomeShellObservation
import com.brivelix.home.impl.model.domain.HomeTab
import com.brivelix.user.api.model.UserInfoBean
import kotlinx.coroutines.flow.Flow

internal interface HomeViewModelRepository {
    fun observeHomeShell(): Flow<HomeShellObservation>

    fun observeTabContent(tab: HomeTab): Flow<PagingData<HomeFeedItem>>

    fun currentCacheKey(): String

    /**
     * Callers that already hold the user can pass it in; it defaults to null.
     */
    suspend fun refresh(
        reason: HomeSyncReason,
        resolvedUserInfo: UserInfoBean? = null
    ): HomeSyncResult

    suspend fun loadLatestLives(): List<HomeLive>

    suspend fun switchIdentityScope(
        reason: HomeSyncReason,
        resolvedUserInfo: UserInfoBean? = null
    ): String
}
