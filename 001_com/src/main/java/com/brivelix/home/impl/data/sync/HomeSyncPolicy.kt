/*
 * Decides whether a sync runs, checking manual retry, TTL-skipping reasons and network recovery
 * after an error before falling back to staleness.
 */
package com.brivelix.home.impl.data.sync

internal object HomeSyncPolicy {

    fun shouldSync(
        reason: HomeSyncReason,
        updateTime: Long?,
        lastErrorSummary: String?,
        ttlMillis: Long,
        now: Long,
    ): Boolean {
        if (reason == HomeSyncReason.MANUAL_RETRY) return lastErrorSummary != null
        if (reason.skipTtl) return true
        if (reason == HomeSyncReason.NETWORK_AVAILABLE && lastErrorSummary != null) return true
        // With ttl 60000, updateTime 1000 and now 61000, the gap equals the ttl, so sync runs.
        return updateTime == null || updateTime <= 0L || now - updateTime >= ttlMillis
    }
}
