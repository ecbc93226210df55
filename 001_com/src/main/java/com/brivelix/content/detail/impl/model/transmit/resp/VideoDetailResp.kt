/*
 * Maps a JSON response onto a Kotlin data class through Gson, binding each property to the key
 * named in its @field:SerializedName annotation, placed on the backing field because that is where
 * Gson reads and writes.
 */
package com.brivelix.content.detail.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key that is absent or sent as null leaves the property null
 * rather than failing the parse, and callers must handle null for each value. Equality and copy
 * cover all properties.
 */
data class VideoDetailResp(
    @field:SerializedName("id")
    val id: Long?,
    @field:SerializedName("title")
    val title: String?,
    @field:SerializedName("authorName")
    val authorName: String?,
    @field:SerializedName("browseCount")
    val browseCount: Int?,
    @field:SerializedName("collectionId")
    val collectionId: Long?,
    @field:SerializedName("collectionTitle")
    val collectionTitle: String?,
    @field:SerializedName("collectionStatus")
    val collectionStatus: Int?,
    @field:SerializedName("coverUrl")
    val coverUrl: String?,
    @field:SerializedName("createTime")
    val createTime: Long?,
    @field:SerializedName("duration")
    val duration: Long?,
    @field:SerializedName("progress")
    val progress: Long?,
    @field:SerializedName("summary")
    val summary: String?,
    @field:SerializedName("videoUrl480p")
    val videoUrl480p: String?,
    @field:SerializedName("videoUrl720p")
    val videoUrl720p: String?,
    @field:SerializedName("viewCount")
    val viewCount: Int?,
    @field:SerializedName("position")
    val position: Int?,

    @field:SerializedName("isLiked")
    val isLiked: Boolean?,
    @field:SerializedName("isFavorited")
    val isFavorited: Boolean?,

    @field:SerializedName("likeCount")
    val likeCount: Int?,
    @field:SerializedName("collectCount")
    val collectCount: Int?,

    @field:SerializedName("commentCount")
    val commentCount: Int?,
)
