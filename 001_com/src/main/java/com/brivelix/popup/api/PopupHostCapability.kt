package com.brivelix.popup.api

import com.brivelix.aster.runtime.Capability

/**
 * 弹窗宿主触发点：client 生命周期事件的转发入口。
 */
interface PopupHostCapability : Capability {
    /** 延迟初始化已放行。 */
    fun onDeferredInitAllowed()

    /** 冷启动就绪。 */
    fun onColdStartReady()

    /** 新登录会话就绪。 */
    fun onNewLoginSessionReady()

    /** 主 Tab 切换。 */
    fun onMainTabChanged(tabScene: Int)

    /** 进前台。 */
    fun onForeground(isReturnFromLive: Boolean)

    /** 下拉刷新。 */
    fun onPullToRefresh()

    /** 清理会话。 */
    fun clearSession()
}
