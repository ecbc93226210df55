/*
 * Holds one video item from a feed tab response, filled by Gson through the @SerializedName keys,
 * which match the property names. Every property is nullable, so a key missing from the JSON
 * leaves its value null and callers must check before use.
 */
package com.brivelix.home.impl.model.transmit.resp

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * tenantVisible is kept as a raw JsonElement, so its JSON shape is not fixed by this class and any
 * reader must inspect the element itself.
 */
data class FeedTabVideoResp(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("coverPic")
    val coverPic: String?,
    @SerializedName("coverHeight")
    val coverHeight: Int?,
    @SerializedName("coverWidth")
    val coverWidth: Int?,
    @SerializedName("author")
    val author: String?,
    @SerializedName("browseCount")
    val browseCount: Int?,
    @SerializedName("likeCount")
    val likeCount: Int?,
    /**
     * 视频可见标记
     */
    @SerializedName("tenantVisibleType")
    val tenantVisibleType: Int?,
    @SerializedName("tenantVisible")
    val tenantVisible: JsonElement?,
    @SerializedName("categoryName")
    val categoryName: String?,
    @SerializedName("collectionId")
    val collectionId: Long?,
    @SerializedName("collectionTitle")
    val collectionTitle: String?,
    @SerializedName("createTime")
    val createTime: Long?,
    @SerializedName("duration")
    val duration: Long?,
)
