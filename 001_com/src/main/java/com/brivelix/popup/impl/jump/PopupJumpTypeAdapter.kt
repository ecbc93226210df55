package com.brivelix.popup.impl.jump

import com.brivelix.opsrouter.api.OpsRouteRequest

/**
 * 负责把 popup 侧的类型化跳转元数据转换为
 * ops-core 可机械分发的跳转请求。
 */
interface PopupJumpTypeAdapter {
    /**
     * 转换 popup 侧的类型化跳转元数据。
     *
     * 适配器返回 null 表示无法转换该信号。
     */
    fun toOpsRouteRequest(
        popupJumpType: Int?,
        jumpTo: String?,
        jumpUrl: String?,
    ): OpsRouteRequest?
}
