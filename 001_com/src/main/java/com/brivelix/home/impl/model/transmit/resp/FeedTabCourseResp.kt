/*
 * Holds one course entry of a home feed response, filled by Gson from JSON; every field is
 * nullable, so a key missing from the payload leaves that property null and readers must check it.
 */
package com.brivelix.home.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName key repeats its property name, so renaming a property alone keeps the JSON
 * key it reads.
 */
data class FeedTabCourseResp(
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
    @SerializedName("courseExchangeFlag")
    val courseExchangeFlag: Boolean?
)
