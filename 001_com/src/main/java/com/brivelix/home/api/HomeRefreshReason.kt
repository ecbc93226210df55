/*
 * Values passed to requestRefresh; HomeSyncReason.fromRefreshReason converts each one into a sync
 * reason.
 */
package com.brivelix.home.api

/** 首页本地数据刷新原因。 */
enum class HomeRefreshReason {
    LOGIN_CHANGED,
    LOGOUT,
    STORE_CHANGED,
    TENANT_CHANGED,
    NETWORK_AVAILABLE,
    MANUAL_RETRY,
    LIVE_BOOK_CHANGED,
}
