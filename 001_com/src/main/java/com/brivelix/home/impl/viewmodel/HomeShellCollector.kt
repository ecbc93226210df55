/*
 * Copies each home shell observation (banners, king kongs, feature floors and tabs) into the view
 * model's UI state and marks the shell as rendered.
 */
package com.brivelix.home.impl.viewmodel

import com.brivelix.home.impl.model.domain.HomeShellObservation

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class HomeShellCollector(
    private val repository: HomeViewModelRepository,
    private val model: HomeViewModel,
) : FlowCollector<HomeShellObservation> {
    override suspend fun emit(value: HomeShellObservation) {
        // Ignore shells emitted for a cache key that is no longer current.
        if (value.cacheKey != repository.currentCacheKey()) return

        // update retries the copy against the latest state if another writer races it.
        model.mutableUiState.update { current ->
            current.copy(
                banners = value.shell.banners,
                kingKongs = value.shell.kingKongs,
                featureFloors = value.shell.featureFloors,
                tabs = value.shell.tabs,
                selectedTabKey = model.selectedTabKeyForShell(value.shell.tabs, current),
                hasRenderedHomeShell = true,
            )
        }
    }
}
