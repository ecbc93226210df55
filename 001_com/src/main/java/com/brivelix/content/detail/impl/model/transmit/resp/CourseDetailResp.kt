package com.brivelix.content.detail.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Course detail; the episodes come as videoList, or as courseVideos when videoList is absent.
 */
data class CourseDetailResp(
    @SerializedName("id") val id: Long?,
    @SerializedName("name") val name: String?,
    @SerializedName("creatorName") val creatorName: String?,
    @SerializedName("categoryName") val categoryName: String?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("remark") val remark: String?,
    @SerializedName("plays") val plays: Long?,
    @SerializedName("videoList") val videoList: List<CourseVideoResp>?,
    @SerializedName("courseVideos") val courseVideosAlias: List<CourseVideoResp>?,
    @SerializedName("isLiked") val isLiked: Boolean?,
    @SerializedName("isFavorited") val isFavorited: Boolean?,
    @SerializedName("likeCount") val likeCount: Int?,
    @SerializedName("collectCount") val collectCount: Int?,
    @SerializedName("commentCount") val commentCount: Int?
)
