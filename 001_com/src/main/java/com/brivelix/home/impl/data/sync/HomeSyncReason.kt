package com.brivelix.home.impl.data.sync

import com.brivelix.home.api.HomeRefreshReason

/**
 * The full set of reasons home can be refreshed. Superset of
 * [HomeRefreshReason]: adds [COLD_START] (first load) and [PULL_TO_REFRESH].
 */
enum class HomeSyncReason(
    /** Whether the refresh ignores the cache TTL and forces a refetch. */
    val skipTtl: Boolean,
    /** A change that can alter cache identity. */
    val switchesCacheKey: Boolean = false,
) {
    /**
     * The first load keeps the TTL, so a cached copy that is still fresh can be served without a
     * refetch.
     */
    COLD_START(skipTtl = false),
    PULL_TO_REFRESH(skipTtl = true),
    LOGIN_CHANGED(skipTtl = true, switchesCacheKey = true),
    LOGOUT(skipTtl = true, switchesCacheKey = true),
    STORE_CHANGED(skipTtl = true, switchesCacheKey = true),
    TENANT_CHANGED(skipTtl = true, switchesCacheKey = true),
    /**
     * A regained connection also keeps the TTL, so a reconnect does not force a refetch while the
     * cache is fresh.
     */
    NETWORK_AVAILABLE(skipTtl = false),
    MANUAL_RETRY(skipTtl = true),
    LIVE_BOOK_CHANGED(skipTtl = true);

    companion object {
        /** Maps a [HomeRefreshReason] onto the matching sync reason. */
        fun fromRefreshReason(reason: HomeRefreshReason): HomeSyncReason = when (reason) {
            HomeRefreshReason.LOGIN_CHANGED -> LOGIN_CHANGED
            HomeRefreshReason.LOGOUT -> LOGOUT
            HomeRefreshReason.STORE_CHANGED -> STORE_CHANGED
            HomeRefreshReason.TENANT_CHANGED -> TENANT_CHANGED
            HomeRefreshReason.NETWORK_AVAILABLE -> NETWORK_AVAILABLE
            HomeRefreshReason.MANUAL_RETRY -> MANUAL_RETRY
            HomeRefreshReason.LIVE_BOOK_CHANGED -> LIVE_BOOK_CHANGED
        }
    }
}
