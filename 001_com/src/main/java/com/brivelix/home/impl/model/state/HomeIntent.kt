/*
 * Defines the closed set of events the home screen can send. Lifecycle, refresh, retry, login,
 * tenant, store and logout events carry no data and are singleton objects. Clicks are data classes
 * that carry the clicked domain item. Because the interface is sealed, a `when` over it can be
 * exhaustive.
 */
package com.brivelix.home.impl.model.state

import com.brivelix.home.impl.model.domain.HomeBanner
import com.brivelix.home.impl.model.domain.HomeFeatureFloorEntry
import com.brivelix.home.impl.model.domain.HomeFeedItem
import com.brivelix.home.impl.model.domain.HomeKingKong
import com.brivelix.home.impl.model.domain.HomeLive
import com.brivelix.home.impl.model.domain.HomeTab

sealed interface HomeIntent {
    data object PageStarted : HomeIntent

    data object PageResumed : HomeIntent

    data object PullToRefresh : HomeIntent

    data object RetryClicked : HomeIntent

    data object LoginChanged : HomeIntent

    data object TenantChanged : HomeIntent

    data object StoreChanged : HomeIntent

    data object Logout : HomeIntent

    data class BannerClicked(val banner: HomeBanner) : HomeIntent

    data class KingKongClicked(val entry: HomeKingKong) : HomeIntent

    data class FeatureFloorEntryClicked(
        val entry: HomeFeatureFloorEntry,
    ) : HomeIntent

    data class TabClicked(val tab: HomeTab) : HomeIntent

    data class LiveClicked(val live: HomeLive) : HomeIntent

    /**
     * `videoFeedIds` defaults to an empty list, so callers can leave it out, and it takes part in
     * equality.
     */
    data class FeedClicked(
        val item: HomeFeedItem,
        val videoFeedIds: List<Long> = emptyList(),
    ) : HomeIntent

    /**
     * Carries both the feed item and the clicked `HomeFeedItem.RecommendItem`.
     */
    data class FeedRecommendClicked(
        val item: HomeFeedItem,
        val recommendItem: HomeFeedItem.RecommendItem,
    ) : HomeIntent
}
