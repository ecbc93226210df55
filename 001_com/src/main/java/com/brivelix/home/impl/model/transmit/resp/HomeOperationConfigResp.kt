/*
 * Gson decodes this response into banner and channel lists, plus a feature JSON tree left
 * unparsed.
 */
package com.brivelix.home.impl.model.transmit.resp

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * With no no-argument constructor, Gson skips these = null defaults, so absent keys still end up
 * null.
 */
data class HomeOperationConfigResp(
    @SerializedName("banners")
    val banners: List<HomeOperationBannerResp>?,
    @SerializedName("kingKongs")
    val kingKongs: List<HomeOperationChannelResp>? = null,
    @SerializedName("feature")
    val feature: JsonElement? = null
)
