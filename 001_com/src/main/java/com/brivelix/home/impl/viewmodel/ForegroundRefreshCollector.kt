/*
 * Turns each sync reason into a view model refresh. Only the first NETWORK_AVAILABLE that arrives
 * while an initial shell sync is pending is flagged as that sync.
 */
package com.brivelix.home.impl.viewmodel

import com.brivelix.home.impl.data.sync.HomeSyncReason

import kotlinx.coroutines.flow.FlowCollector

internal class ForegroundRefreshCollector(
    private val model: HomeViewModel,
) : FlowCollector<HomeSyncReason> {
    override suspend fun emit(value: HomeSyncReason) {
        val trigger =
            if (
                value == HomeSyncReason.NETWORK_AVAILABLE &&
                model.pendingInitialHomeShellSync
            ) {
                // The pending flag is consumed here, so a second NETWORK_AVAILABLE in a row yields
                // false.
                model.pendingInitialHomeShellSync = false
                true
            } else {
                // NETWORK_AVAILABLE always clears the flag, while other reasons leave it
                // untouched.
                if (value == HomeSyncReason.NETWORK_AVAILABLE) {
                    model.pendingInitialHomeShellSync = false
                }
                false
            }
        model.refresh(
            reason = value,
            isInitialHomeShellSync = trigger,
        )
    }
}
