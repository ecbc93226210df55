package com.brivelix.tracker.runtime

import com.google.gson.annotations.SerializedName

/**
 * 表示统一事件上报体。
 *
 * @property eventName 归一化后的事件名。
 * @property timestamp 事件时间戳。
 * @property params 归一化后的事件参数。
 */
internal data class TrackerEvent(
    @SerializedName("event_name")
    val eventName: String,
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("event_kv_json")
    val params: Map<String, String>? = null
)
