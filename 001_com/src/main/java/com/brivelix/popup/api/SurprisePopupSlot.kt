package com.brivelix.popup.api

/**
 * 惊喜弹窗 slot 契约。
 */
interface SurprisePopupSlot {
    /**
     * Unlike OpsReachPopupSlot, this slot has no main-tab hook.
     */
    fun onDeferredInitAllowed()

    /** 展示惊喜弹窗。 */
    fun show()

    /** 被高优先级弹窗抢占。 */
    fun preempt()

    /** 弹窗关闭回调。 */
    fun notifyClosed(reason: PopupDismissReason)
}
