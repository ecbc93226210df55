package com.brivelix.tracker.runtime

import com.brivelix.tracker.TrackerRejectReason

/**
 * 表示单个事件在归一化阶段的成功或拒绝结果。
 */
internal sealed class NormalizedEventResult {

    /**
     * 表示事件已通过校验并生成稳定快照。
     *
     * @property snapshot 统一事件快照。
     * @property logicalBytes 逻辑序列化字节数。
     */
    data class Success(
        val snapshot: TrackerEventSnapshot,
        val logicalBytes: Int
    ) : NormalizedEventResult()

    /**
     * 表示事件因违反 Tracker 合同而被拒绝。
     *
     * @property reason 拒绝原因。
     */
    data class Rejected(
        val reason: TrackerRejectReason
    ) : NormalizedEventResult()
}
