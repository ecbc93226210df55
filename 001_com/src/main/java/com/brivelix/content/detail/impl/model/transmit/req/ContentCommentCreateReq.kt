package com.brivelix.content.detail.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

/**
 * 快捷评论创建
 */
data class ContentCommentCreateReq(
    @SerializedName("contentId")
    val contentId: Long,
    @SerializedName("contentType")
    val contentType: Int,
    @SerializedName("quickCommentId")
    val quickCommentId: Long
)
