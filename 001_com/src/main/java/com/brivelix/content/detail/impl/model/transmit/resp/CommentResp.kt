package com.brivelix.content.detail.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * One comment row; createTime may be epoch seconds or milliseconds.
 */
data class CommentResp(
    @SerializedName("id") val id: Long?,
    @SerializedName("userId") val userId: Long?,
    @SerializedName("userNickname") val userNickname: String?,
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("content") val content: String?,
    @SerializedName("createTime") val createTime: Long?
)
