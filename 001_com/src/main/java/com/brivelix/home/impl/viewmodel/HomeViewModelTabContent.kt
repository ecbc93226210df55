/*
 * Emits a tab's paging content into the collector, or a single empty PagingData when the model has
 * no repository.
 */
package com.brivelix.home.impl.viewmodel

import androidx.paging.PagingData

import com.brivelix.home.impl.model.domain.HomeTab

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<PagingData<*>>.collectTabContent(
    model: HomeViewModel,
    tab: HomeTab,
) {
    emitAll(
        model.repository?.observeTabContent(tab)
            ?: flowOf(PagingData.empty<Any>())
    )
}
