package com.brivelix.life.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * 合集响应
 */
data class LifeCollectionResp(
    @SerializedName("id")
    val id: Long?,

    @SerializedName("collectionTitle")
    val collectionTitle: String?,

    @SerializedName("collectionCover")
    val collectionCover: String?,

    @SerializedName("collectionType")
    val collectionType: Int?,

    @SerializedName("creatorName")
    val creatorName: String?,

    @SerializedName("coverHeight")
    val coverHeight: Int?,

    @SerializedName("coverWidth")
    val coverWidth: Int?
)
