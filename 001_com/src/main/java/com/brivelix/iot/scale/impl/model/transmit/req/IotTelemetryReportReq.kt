package com.brivelix.iot.scale.impl.model.transmit.req

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Iot 模块 - 遥测数据上报请求
 */
data class IotTelemetryReportReq(
    @SerializedName("messageId") val messageId: String,
    @SerializedName("productId") val productId: String,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("type") val type: String,
    @SerializedName("parsed") val parsed: JsonObject,
    @SerializedName("deviceId") val deviceId: String? = null,
    @SerializedName("mac") val mac: String? = null,
    @SerializedName("deviceUid") val deviceUid: String? = null,
    @SerializedName("raw") val raw: JsonObject? = null,
    @SerializedName("metadata") val metadata: JsonObject? = null
)
