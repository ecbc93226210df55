/*
 * Gson model of one live banner from the API; every field is nullable, so the mapping drops
 * incomplete banners.
 */
package com.brivelix.popup.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class LiveBannerResp(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("picUrl")
    val picUrl: String?,
    @SerializedName("appPopUpPic")
    val appPopUpPic: String?,
)
