/*
 * Holds one recommendation slot filled by Gson; itemsJson stays a raw string, so its items are not
 * decoded here.
 */
package com.brivelix.home.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class FeedTabRecommendSlotResp(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("insertPosition")
    val insertPosition: Int?,
    @SerializedName("templateType")
    val templateType: Int?,
    @SerializedName("itemsJson")
    val itemsJson: String?
)
