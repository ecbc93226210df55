/*
 * Holds one video entry deserialized by Gson, with every field nullable so keys absent from the
 * JSON leave nulls that callers must handle.
 */
package com.brivelix.life.impl.model.transmit.resp

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * tenantVisible stays a raw JsonElement, so it accepts any JSON shape (object, array, primitive or
 * null) and callers must inspect it themselves.
 */
data class LifeVideoResp(
    @SerializedName("id") val id: Long?,
    @SerializedName("title") val title: String?,
    @SerializedName("coverPic") val coverPic: String?,
    @SerializedName("coverHeight") val coverHeight: Int?,
    @SerializedName("coverWidth") val coverWidth: Int?,
    @SerializedName("author") val author: String?,
    @SerializedName("browseCount") val browseCount: Int?,
    @SerializedName("likeCount") val likeCount: Int?,
    @SerializedName("tenantVisible") val tenantVisible: JsonElement?,
    @SerializedName("categoryName") val categoryName: String?,
    @SerializedName("collectionId") val collectionId: Long?,
    @SerializedName("collectionTitle") val collectionTitle: String?,
    @SerializedName("duration") val duration: Long?
)
