/*
 * Holds one article record parsed by Gson, each property bound to its JSON key by @SerializedName.
 */
package com.brivelix.life.impl.model.transmit.resp

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable since Gson leaves absent keys null; tenantVisible stays a raw
 * JsonElement, so any JSON shape there is kept unparsed for the caller.
 */
data class LifeArticleResp(

    @SerializedName("id")
    val id: Long?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("coverPic")
    val coverPic: String?,

    @SerializedName("author")
    val author: String?,

    @SerializedName("browseCount")
    val browseCount: Int?,

    @SerializedName("summary")
    val summary: String?,

    @SerializedName("tenantVisible")
    val tenantVisible: JsonElement?,

    @SerializedName("contentTypeSecondary")
    val contentTypeSecondary: Int?,

    @SerializedName("coverHeight")
    val coverHeight: Int?,

    @SerializedName("coverWidth")
    val coverWidth: Int?,

    @SerializedName("type")
    val type: Int?,

    @SerializedName("categoryName")
    val categoryName: String?
)
