package com.brivelix.content.detail.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

/**
 * 课程播放进度
 */
data class CourseVideoProgressReq(
    /**
     * 视频ID
     */
    @SerializedName("videoId")
    val videoId: Long,

    /**
     * 进度值
     */
    @SerializedName("progress")
    val progress: Long
)
