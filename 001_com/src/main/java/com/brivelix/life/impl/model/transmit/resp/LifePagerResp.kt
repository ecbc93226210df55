/*
 * Gson fills this generic page holder from JSON; any missing key, including the list, stays null.
 */
package com.brivelix.life.impl.model.transmit.resp

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LifePagerResp<T>(
    @SerializedName("total") val total: Int?,
    @SerializedName("list") val list: List<T>?,
    @SerializedName("nextFillOffset") val nextFillOffset: Int?
)
