/*
 * Gson maps one quick comment JSON object onto this class; any absent key leaves its field null.
 */
package com.brivelix.content.detail.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * isActive is an Int, not a Boolean, and contentType is a list of Ints.
 */
data class QuickCommentResp(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("usageCount")
    val usageCount: Int?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("contentType")
    val contentType: List<Int>?,
    @SerializedName("sortOrder")
    val sortOrder: Int?,
    @SerializedName("isActive")
    val isActive: Int?
)
