/*
 * Request body for a batch upload, with Gson writing each field under its SerializedName key,
 * mixing snake_case keys with deviceId and appKey. The sign field must come from the same
 * timestamp, deviceId and events size carried in this object.
 */
package com.brivelix.tracker.network

import com.brivelix.tracker.runtime.TrackerEvent
import com.google.gson.annotations.SerializedName

internal data class TrackEventReq(
    @SerializedName("sdk_version")
    val sdkVersion: String,
    @SerializedName("os_version")
    val osVersion: String,
    @SerializedName("channel")
    val channel: String,
    @SerializedName("install_channel")
    val installChannel: String,
    @SerializedName("app_version")
    val appVersion: String,
    @SerializedName("deviceId")
    val deviceId: String,
    @SerializedName("appKey")
    val appKey: String,
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("sign")
    val sign: String,
    @SerializedName("events")
    val events: List<TrackerEvent>,
)
