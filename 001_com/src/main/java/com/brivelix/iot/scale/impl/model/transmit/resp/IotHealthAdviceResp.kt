package com.brivelix.iot.scale.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Iot 模块 - 健康建议响应
 */
data class IotHealthAdviceResp(
    @SerializedName("sceneCode") val sceneCode: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("content") val content: String? = null,
    @SerializedName("disclaimer") val disclaimer: String? = null,
    @SerializedName("actionType") val actionType: String? = null,
    @SerializedName("buttonText") val buttonText: String? = null,
    @SerializedName("jumpUrl") val jumpUrl: String? = null,
    @SerializedName("landingTitle") val landingTitle: String? = null,
    @SerializedName("contentType") val contentType: String? = null
)
