/*
 * Describes one collection item of a feed tab, mapped from JSON by Gson through @SerializedName,
 * with every property nullable so absent keys read as null.
 */
package com.brivelix.home.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Unlike the article item, the title and cover are read from the collectionTitle and
 * collectionCover keys, and the creator from creatorName.
 */
data class FeedTabCollectionResp(
    /**
     * ID
     */
    @SerializedName("id")
    val id: Long?,
    /**
     * 标题
     */
    @SerializedName("collectionTitle")
    val collectionTitle: String?,
    /**
     * 封面
     */
    @SerializedName("collectionCover")
    val collectionCover: String?,
    /**
     * 专辑类型
     */
    @SerializedName("collectionType")
    val collectionType: Int?,
    /**
     * 创建人
     */
    @SerializedName("creatorName")
    val creatorName: String?,
    /**
     * 封面图高度
     */
    @SerializedName("coverHeight")
    val coverHeight: Int?,
    /**
     * 封面图宽度
     */
    @SerializedName("coverWidth")
    val coverWidth: Int?,
)
