/*
 * Turns a stream of home UI states into a stream of selected tabs, wrapping each downstream
 * collector in a TabSelectingCollector.
 */
package com.brivelix.home.impl.viewmodel

import com.brivelix.home.impl.model.domain.HomeTab
import com.brivelix.home.impl.model.state.HomeUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SelectedTabFlow(
    private val source: Flow<HomeUiState>
) : Flow<HomeTab> {
    override suspend fun collect(collector: FlowCollector<HomeTab>) {
        source.collect(TabSelectingCollector(collector))
    }
}
