/*
 * Holds one video entry from a user response as Gson reads it. Each JSON key is named explicitly,
 * so renaming a Kotlin property does not change the wire format.
 */
package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so code that builds one by hand must pass all seven. The browseCount
 * and viewCount values are kept apart, and neither is derived from the other here.
 */
data class UserMineVideoResp(

    /**
     * 主键
     * @hide
     */
    @SerializedName("id")
    val id: Long?,

    /**
     * 视频标题
     * @hide
     */
    @SerializedName("title")
    val title: String?,

    /**
     * 视频封面(url)
     * @hide
     */
    @SerializedName("coverUrl")
    val coverUrl: String?,

    /**
     * 视频摘要
     * @example 小区视频
     */
    @SerializedName("summary")
    val summary: String?,

    /**
     * 视频时长
     *
     * @example 60
     */
    @SerializedName("duration")
    val duration: Long?,

    /**
     * 浏览量
     *
     * @example 100
     */
    @SerializedName("browseCount")
    val browseCount: Int?,

    /**
     * 浏览量（显示）
     *
     * @hide
     */
    @SerializedName("viewCount")
    val viewCount: Int?
)
