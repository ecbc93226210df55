package com.brivelix.content.detail.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

/**
 * 内容交互
 */
data class ContentInteractionReq(
    @SerializedName("contentId")
    val contentId: Long,
    @SerializedName("contentType")
    val contentType: Int
)
