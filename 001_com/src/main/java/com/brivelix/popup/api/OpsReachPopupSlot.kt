package com.brivelix.popup.api

/**
 * 运营触达弹窗 slot 契约。
 */
interface OpsReachPopupSlot {
    /**
     * This slot also gets main-tab changes, which SurprisePopupSlot lacks.
     */
    fun onDeferredInitAllowed()
    /**
     * 主 Tab 切换时评估展示。
     * @param tabScene 主 Tab 场景码
     */
    fun onMainTabChanged(tabScene: Int)

    /** 展示运营触达弹窗。 */
    fun show()

    /** 被高优先级弹窗抢占。 */
    fun preempt()

    /** 关闭回调。 */
    fun notifyClosed(reason: PopupDismissReason)
}
