package com.brivelix.tracker.runtime

import com.google.gson.annotations.SerializedName

/**
 * 表示带入队信息的事件封套。
 *
 * @property eventId 事件 ID。
 * @property event 已归一化的统一事件。
 * @property enqueuedAtMs 入队时间戳（毫秒）。
 * @property logicalBytes 事件序列化后的逻辑字节数。
 */
internal data class TrackerEventEnvelope(
    @SerializedName("eventId")
    val eventId: Long,
    @SerializedName("event")
    val event: TrackerEvent,
    @SerializedName("enqueuedAtMs")
    val enqueuedAtMs: Long,
    @SerializedName("logicalBytes")
    val logicalBytes: Int
)
