package com.brivelix.life.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * 课程响应
 */
data class LifeCourseResp(
    @SerializedName("id")
    val id: Long?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("coverPic")
    val coverPic: String?,

    @SerializedName("author")
    val author: String?,

    @SerializedName("plays")
    val plays: Long?,

    @SerializedName("videoCount")
    val videoCount: Int?,

    @SerializedName("exchangeType")
    val exchangeType: Int?,

    @SerializedName("exchangeValue")
    val exchangeValue: Int?,

    @SerializedName("coverHeight")
    val coverHeight: Int?,

    @SerializedName("coverWidth")
    val coverWidth: Int?,

    @SerializedName("categoryName")
    val categoryName: String?,
)
