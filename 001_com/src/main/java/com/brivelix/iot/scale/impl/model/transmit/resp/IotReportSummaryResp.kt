package com.brivelix.iot.scale.impl.model.transmit.resp

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Iot 模块 - 报告汇总响应：记录总数与最近一次的指标。
 */
data class IotReportSummaryResp(
    @SerializedName("total") val total: Long? = null,
    @SerializedName("latest") val latest: JsonElement? = null,
)
