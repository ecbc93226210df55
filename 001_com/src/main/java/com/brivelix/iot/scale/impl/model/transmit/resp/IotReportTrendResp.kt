package com.brivelix.iot.scale.impl.model.transmit.resp

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Iot 模块 - 报告趋势响应：按天的指标点。
 */
data class IotReportTrendResp(
    @SerializedName("period") val period: String? = null,
    @SerializedName("points") val points: List<JsonElement>? = null,
)
