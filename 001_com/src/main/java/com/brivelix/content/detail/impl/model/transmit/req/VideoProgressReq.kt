package com.brivelix.content.detail.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

/**
 * 视频播放进度
 */
data class VideoProgressReq(
    /**
     * 视频ID
     */
    @SerializedName("videoId")
    val videoId: Long,

    /**
     * 进度值
     */
    @SerializedName("progress")
    val progress: Long,
    /**
     * 合集id
     */
    @SerializedName("collectionId")
    val collectionId: Long?
)
