/*
 * Holds the main life screen's state as one immutable value: banners, channels and tabs with their
 * selected ids, the feed items, separate flags for initial load, refresh and load-more, and an
 * optional error message.
 */
package com.brivelix.life.impl.model.state

import com.brivelix.life.impl.model.domain.LifeBanner
import com.brivelix.life.impl.model.domain.LifeChannel
import com.brivelix.life.impl.model.domain.LifeFeedItem
import com.brivelix.life.impl.model.domain.LifeTab

/**
 * Defaults start with empty lists, both selected ids at 0L and no loading flags set, but hasMore
 * starts true here, while LifeSearchUiState starts it false.
 */
data class LifeUiState(
    val banners: List<LifeBanner> = emptyList(),
    val channels: List<LifeChannel> = emptyList(),
    val selectedChannelId: Long = 0L,
    val tabs: List<LifeTab> = emptyList(),
    val selectedTabId: Long = 0L,
    val feedItems: List<LifeFeedItem> = emptyList(),
    val isInitialLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = true,
    val errorMessage: String? = null
)
