package com.brivelix.life.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * 频道配置响应
 */
data class LifeConfigResp(
    @SerializedName("channels")
    val channels: List<LifeChannelResp>?
)
