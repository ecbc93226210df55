/*
 * Holds one generic page of T items from Gson, with total and nextFillOffset, all nullable.
 */
package com.brivelix.home.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class PagerResp<T>(
    @SerializedName("total")
    val total: Int?,

    @SerializedName("list")
    val list: List<T>?,

    @SerializedName("nextFillOffset")
    val nextFillOffset: Int?,
)
