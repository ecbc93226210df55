package com.brivelix.kit.view.refresh

/**
 * 刷新与加载手势组件。
 */
interface KitRefreshLoadComponent {

    /**
     * 刷新状态变化回调。
     */
    fun onRefreshLoadStateChanged(layout: KitRefreshLoadLayout, state: KitRefreshLoadLayout.RefreshLoadState)

    /**
     * 拖动距离变化回调。
     */
    fun onRefreshLoadOffsetChanged(
        layout: KitRefreshLoadLayout,
        offset: Int,
        triggerDistance: Int,
        holdDistance: Int,
    ) = Unit
}
