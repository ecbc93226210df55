package com.brivelix.popup.impl.scheduler

import com.brivelix.popup.api.PopupType

/**
 * 调度器状态快照。
 *
 * 记录当前占用类型与 pending 标记。
 */
data class PopupSchedulerState(
    val currentType: PopupType,
    val pendingSurprise: Boolean,
    val pendingOpsReach: Boolean
)
