package com.brivelix.content.detail.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

/**
 * 浏览足迹创建
 */
data class CreateBrowsingHistoryReq(
    @SerializedName("type")
    val type: Int,
    @SerializedName("contentId")
    val contentId: String
)
