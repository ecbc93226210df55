/*
 * Describes one browsing-history entry: a type code, content id, browsing time string and nested
 * course, article or video objects.
 */
package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * The three nested slots sit side by side, and nothing in this class ties the type field to the
 * slot that is set.
 */
data class UserMineBrowsingHistoryResp(
    @SerializedName("type")
    val type: Int?,
    @SerializedName("contentId")
    val contentId: Long?,
    @SerializedName("browsingTime")
    val browsingTime: String?,
    @SerializedName("course")
    val course: UserMineCourseResp?,
    @SerializedName("article")
    val article: UserMineArticleResp?,
    @SerializedName("video")
    val video: UserMineVideoResp?,
)
