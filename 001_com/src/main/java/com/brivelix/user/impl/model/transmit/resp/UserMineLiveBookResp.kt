/*
 * Holds one live booking entry parsed by Gson, using the JSON keys named in @SerializedName.
 */
package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * liveStartTime stays a raw String, unlike the Long createTime fields, so callers format it
 * themselves.
 */
data class UserMineLiveBookResp(
    @SerializedName(value = "id")
    val id: Long?,
    @SerializedName(value = "liveName")
    val liveName: String?,
    @SerializedName(value = "liveCoverImage")
    val liveCoverImage: String?,
    @SerializedName(value = "liveStartTime")
    val liveStartTime: String?,
    @SerializedName(value = "status")
    val status: Int?,
    )
