package com.brivelix.iot.scale.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Iot 模块 - 健康建议落地页 URL 响应
 */
data class IotHealthAdviceGuideUrlResp(
    @SerializedName("guideUrl") val guideUrl: String? = null
)
