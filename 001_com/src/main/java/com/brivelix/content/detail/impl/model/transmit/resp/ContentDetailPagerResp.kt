package com.brivelix.content.detail.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Page wrapper; total may differ from list size and a null list means no items.
 */
data class ContentDetailPagerResp<T>(
    @SerializedName("list") val list: List<T>?,
    @SerializedName("total") val total: Int?
)
