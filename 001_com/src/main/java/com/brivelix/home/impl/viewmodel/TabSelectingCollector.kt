/*
 * Maps each home UI state to the tab whose key equals its selected tab key.
 */
package com.brivelix.home.impl.viewmodel

import com.brivelix.home.impl.model.domain.HomeTab
import com.brivelix.home.impl.model.domain.toHomeTabKey
import com.brivelix.home.impl.model.state.HomeUiState
import kotlinx.coroutines.flow.FlowCollector

class TabSelectingCollector(
    private val collector: FlowCollector<HomeTab>
) : FlowCollector<HomeUiState> {
    /**
     * Emits once per state, even when the tab is unchanged. With no match, including an empty tab
     * list, HomeTab.default() is emitted.
     */
    override suspend fun emit(value: HomeUiState) {
        collector.emit(
            value.tabs.firstOrNull { tab -> tab.toHomeTabKey() == value.selectedTabKey }
                ?: HomeTab.default()
        )
    }
}
