package com.brivelix.tracker.runtime

/**
 * 表示归一化后的事件快照。
 *
 * @property eventId 事件 ID。
 * @property event 归一化后的统一事件。
 */
internal data class TrackerEventSnapshot(
    val eventId: Long,
    val event: TrackerEvent
)
