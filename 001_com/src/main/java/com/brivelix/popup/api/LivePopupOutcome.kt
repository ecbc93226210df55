package com.brivelix.popup.api

/**
 * 一次悬浮窗生命周期事件 outcome（流元素类型）。
 *
 * 入口请求本身走 [LivePopupCapability.requestEntrance] 的副作用语义，返回 Unit。
 */
sealed class LivePopupOutcome {
    /** 悬浮窗已展示。 */
    data object Presented : LivePopupOutcome()

    /** 悬浮窗未展示。 */
    data class Skipped(val reason: LivePopupSkipReason) : LivePopupOutcome()

    /** 悬浮窗展示后用户进入直播间。 */
    data object EnteredLiveRoom : LivePopupOutcome()

    /** 悬浮窗关闭。 */
    data class Dismissed(val reason: PopupDismissReason) : LivePopupOutcome()
}
