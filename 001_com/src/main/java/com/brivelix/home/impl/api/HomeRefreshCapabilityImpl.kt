/*
 * Sends home refresh requests to a foreground bus or a background work scheduler. requestRefresh
 * maps the reason to a HomeSyncReason, tries the bus for selected reasons, and enqueues work only
 * when shouldEnqueueHomeRefreshWorker allows it. initialize must run first, because it sets the
 * application used for enqueueing and subscribes to tenant changes.
 */
package com.brivelix.home.impl.api

import android.app.Application
import com.brivelix.aster.runtime.Aster
import com.brivelix.home.api.HomeRefreshCapability
import com.brivelix.home.api.HomeRefreshReason
import com.brivelix.home.impl.data.sync.HomeDeferredNetworkSignal
import com.brivelix.home.impl.data.sync.HomeForegroundRefreshBus
import com.brivelix.home.impl.data.sync.HomeRefreshWorkScheduler
import com.brivelix.home.impl.data.sync.HomeSyncReason
import com.brivelix.tenant.api.capability.TenantCapability

class HomeRefreshCapabilityImpl : HomeRefreshCapability {
    /**
     * Set in initialize; requestRefresh throws if it has to queue a worker before then.
     */
    private lateinit var application: Application

    override fun initialize(application: Application) {
        this.application = application
        // A tenant published after login (or switched) moves home and goods onto the tenant's key.
        runCatching {
            // runCatching swallows failures from resolving or subscribing, so initialization still
            // completes, just without tenant updates.
            Aster.resolve(TenantCapability::class.java)?.observeTenantChange { requestRefresh(HomeRefreshReason.TENANT_CHANGED) }
        }
    }

    override fun requestRefresh(reason: HomeRefreshReason) {
        val syncReason = HomeSyncReason.fromRefreshReason(reason)
        // Branches are tried in order, so NETWORK_AVAILABLE and LOGOUT run their signal step even
        // if they also switch the cache key; unmatched reasons yield false.
        val dispatchedToForeground = when {
            syncReason === HomeSyncReason.NETWORK_AVAILABLE -> {
                HomeDeferredNetworkSignal.markAllowed()
                HomeForegroundRefreshBus.tryDispatch(syncReason)
            }
            syncReason === HomeSyncReason.LOGOUT -> {
                HomeDeferredNetworkSignal.reset()
                HomeForegroundRefreshBus.tryDispatch(syncReason)
            }
            syncReason.switchesCacheKey -> HomeForegroundRefreshBus.tryDispatch(syncReason)
            syncReason === HomeSyncReason.LIVE_BOOK_CHANGED -> HomeForegroundRefreshBus.tryDispatch(syncReason)
            else -> false
        }
        val shouldQueueWorker = shouldEnqueueHomeRefreshWorker(
            reason = syncReason,
            dispatchedToForeground = dispatchedToForeground,
        )
        if (shouldQueueWorker) {
            HomeRefreshWorkScheduler.enqueue(application, reason)
        }
    }
}

internal fun shouldEnqueueHomeRefreshWorker(
    reason: HomeSyncReason,
    dispatchedToForeground: Boolean,
): Boolean =
    if (reason === HomeSyncReason.NETWORK_AVAILABLE) {
        false
    } else {
        !dispatchedToForeground
    }
