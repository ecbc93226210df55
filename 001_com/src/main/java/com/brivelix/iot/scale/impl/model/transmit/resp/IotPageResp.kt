package com.brivelix.iot.scale.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Iot 模块 - 分页响应
 */
data class IotPageResp<T>(
    @SerializedName("list") val list: List<T>? = null,
    @SerializedName("total") val total: Long? = null,
)
