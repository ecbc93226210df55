package com.brivelix.iot.scale.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

/**
 * 项目内自定义评估请求：weight + impedanceRaw 必填。
 */
data class IotHealthAdviceEvaluateReq(
    @SerializedName("measurementId")
    val measurementId: Long? = null,

    @SerializedName("messageId")
    val messageId: String? = null,

    @SerializedName("deviceId")
    val deviceId: String? = null,

    @SerializedName("measureTime")
    val measureTime: String? = null,

    @SerializedName("weight")
    val weight: Double,

    @SerializedName("impedanceRaw")
    val impedanceRaw: Int,

    @SerializedName("BMI")
    val bmi: String? = null,

    @SerializedName("BFP")
    val bfp: String? = null,

    @SerializedName("VFR")
    val vfr: String? = null
)
