package com.brivelix.iot.scale.impl.model.transmit.req

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * 项目内自定义测量创建请求体。
 */
data class IotMeasurementCreateReq(
    @SerializedName("messageId")
    val messageId: String,

    @SerializedName("deviceId")
    val deviceId: String,

    @SerializedName("measureTime")
    val measureTime: String,

    @SerializedName("indicators")
    val indicators: JsonObject
)
