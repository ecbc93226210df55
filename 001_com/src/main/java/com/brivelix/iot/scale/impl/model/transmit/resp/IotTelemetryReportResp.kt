/*
 * Gson-mapped response to a telemetry report, holding identifiers, accepted and duplicated flags
 * and a Long serverTime; every field is nullable and stays null when missing from the JSON.
 */
package com.brivelix.iot.scale.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class IotTelemetryReportResp(
    @SerializedName("messageId")
    val messageId: String? = null,
    @SerializedName("deviceId")
    val deviceId: String? = null,
    @SerializedName("dayResultMessageId")
    val dayResultMessageId: String? = null,
    @SerializedName("accepted")
    val accepted: Boolean? = null,
    @SerializedName("duplicated")
    val duplicated: Boolean? = null,
    @SerializedName("serverTime")
    val serverTime: Long? = null
)
