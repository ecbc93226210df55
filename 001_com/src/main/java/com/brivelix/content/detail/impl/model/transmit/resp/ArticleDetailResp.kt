/*
 * Carries an article's detail payload, read by Gson from the JSON keys named in each
 * SerializedName, along with its embedded video entries and like, favorite and comment counts.
 * Every field is nullable. Two helpers turn raw numeric flags into booleans by comparing them with
 * private constants.
 */
package com.brivelix.content.detail.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class ArticleDetailResp(
    @SerializedName("id") val id: Long?,
    @SerializedName("title") val title: String?,
    @SerializedName("introduction") val introduction: String?,
    @SerializedName("author") val author: String?,
    @SerializedName("authorHeaderImg") val authorHeaderImg: String?,
    @SerializedName("content") val content: String?,
    @SerializedName("picUrl") val picUrl: String?,
    @SerializedName("topics") val topics: String?,
    @SerializedName("collectionTitle") val collectionTitle: String?,
    @SerializedName("createTime") val createTime: Long?,
    @SerializedName("typeSecondary") val typeSecondary: Int? = null, //2 视频类型
    @SerializedName("contentTypeSecondary") val contentTypeSecondary: Int? = null,
    @SerializedName("autoPlay") val autoPlay: Int? = null, //1=自动播放
    @SerializedName("collectionId") val collectionId: Long? = null,
    @SerializedName("position") val position: Int? = null,
    @SerializedName("videos") val videos: List<ArticleVideoListResp>? = null,
    @SerializedName("isLiked") val isLiked: Boolean?,
    @SerializedName("isFavorited") val isFavorited: Boolean?,
    @SerializedName("likeCount") val likeCount: Int?,
    @SerializedName("collectCount") val collectCount: Int?,
    @SerializedName("commentCount") val commentCount: Int?,
) {
    /**
     * Both helpers compare these constants with nullable Int fields, and null never equals them,
     * so a missing flag reads as false.
     */
    private companion object {
        private const val AUTO_PLAY_ENABLED = 1 // 1为自动播放
        private const val ARTICLE_FLAG_VIDEO = 2 // 2为视频类型
    }

    /**
     * One video flag from either field is enough. For example, typeSecondary null with
     * contentTypeSecondary 2 returns true.
     */
    fun isVideoType(): Boolean {
        return typeSecondary == ARTICLE_FLAG_VIDEO || contentTypeSecondary == ARTICLE_FLAG_VIDEO
    }

    /**
     * Only the value 1 turns auto-play on. A value of 0, null or any other number returns false.
     */
    fun isAutoPlay(): Boolean {
        return autoPlay == AUTO_PLAY_ENABLED
    }
}
