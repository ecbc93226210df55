/*
 * One search keyword and its id, parsed by Gson; either field may arrive null.
 */
package com.brivelix.life.impl.model.transmit.resp

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LifeSearchKeywordResp(
    @SerializedName("id") val id: Long?,
    @SerializedName("keyword") val keyword: String?
)
