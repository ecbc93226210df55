package com.brivelix.home.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * 首页-频道内容项
 */
data class FeedTabContentResp(
    @SerializedName("contentType")
    val contentType: Int?,
    @SerializedName("contentId")
    val contentId: Long?,
    @SerializedName("article")
    val article: FeedTabArticleResp?,
    @SerializedName("course")
    val course: FeedTabCourseResp?,
    @SerializedName("video")
    val video: FeedTabVideoResp?,
    @SerializedName("collection")
    val collection: FeedTabCollectionResp?,
    @SerializedName("recommendSlot")
    val recommendSlot: FeedTabRecommendSlotResp?
)
