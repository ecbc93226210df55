/*
 * Reacts to network signals by refreshing the initial home shell on true once the model has
 * started, ignoring false.
 */
package com.brivelix.home.impl.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class DeferredNetworkSignalCollector(
    private val model: HomeViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value && model.started) {
            model.refreshInitialHomeShell()
        }
    }
}
