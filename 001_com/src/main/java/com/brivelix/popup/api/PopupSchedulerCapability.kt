package com.brivelix.popup.api

import com.brivelix.aster.runtime.Capability

/**
 * 弹窗调度中枢对外契约。
 */
interface PopupSchedulerCapability : Capability {
    /** 申请展示某类型弹窗。 */
    fun requestShow(type: PopupType)

    /** 释放当前 type 并展示下一个（关闭回调调用）。 */
    fun releaseAndShowNext(type: PopupType, reason: PopupDismissReason)

    /** 当前占用方（NONE 表示 idle）。 */
    fun currentType(): PopupType
}
