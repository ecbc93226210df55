/*
 * Builds a popup live-room link from a live path: blank input comes back empty, and values already
 * absolute or under /pages/ pass through trimmed.
 */
package com.brivelix.popup.impl.live

/**
 * 根据直播业务字段构造 popup 的直播间入口。
 */
internal object LiveRoomUrlBuilder {
    private const val LIVE_ROOM_PATH_PREFIX = "/pages/index/alive?activityId="

    fun build(livePath: String): String {
        val path = livePath.trim()
        if (path.isEmpty()) return path
        // 兼容已经是完整链接的场景，避免被重复拼成 /pages/... 或 http?...
        if (
            path.contains("://") ||
            path.startsWith("//") ||
            path.startsWith("/pages/") ||
            path.startsWith(LIVE_ROOM_PATH_PREFIX)
        ) {
            return path
        }
        // Any other value becomes the activityId query value; for example, " 42 " yields
        // /pages/index/alive?activityId=42.
        return LIVE_ROOM_PATH_PREFIX + path
    }
}
