package com.brivelix.life.impl.model.transmit.resp

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 生活服务--推荐页--资源
 */
@Keep
data class LifeFeedContentResp(
    @SerializedName("contentType") val contentType: Int?,
    @SerializedName("contentId") val contentId: Long?,
    //图解
    @SerializedName("article") val article: LifeArticleResp?,
    //课程
    @SerializedName("course") val course: LifeCourseResp?,
    //合集视频
    @SerializedName("video") val video: LifeVideoResp?,
    //合集展示子类
    @SerializedName("collection") val collection: LifeCollectionResp?
)
