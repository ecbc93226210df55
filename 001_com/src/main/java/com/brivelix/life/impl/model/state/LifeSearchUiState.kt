/*
 * Holds the search screen's state as one immutable value: the typed keyword, history and
 * recommended keywords, result items, and flags for search mode, loading, paging and an optional
 * error.
 */
package com.brivelix.life.impl.model.state

import com.brivelix.life.impl.model.domain.LifeFeedItem
import com.brivelix.life.impl.model.domain.LifeSearchKeyword

/**
 * Defaults describe an idle screen with a blank keyword, empty lists, all flags false and no
 * error; as a data class it can be changed field by field with copy.
 */
data class LifeSearchUiState(
    val keyword: String = "",
    val historyKeywords: List<String> = emptyList(),
    val recommendKeywords: List<LifeSearchKeyword> = emptyList(),
    val resultItems: List<LifeFeedItem> = emptyList(),
    val isSearchMode: Boolean = false,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val errorMessage: String? = null
)
