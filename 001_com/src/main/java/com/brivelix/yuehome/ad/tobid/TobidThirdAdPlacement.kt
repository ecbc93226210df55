/*
 * Holds one ad placement's settings; every field is nullable and defaults to null, so partial data
 * still constructs.
 */
package com.brivelix.yuehome.ad.tobid

data class TobidThirdAdPlacement(
    val placementId: String? = null,
    val placementName: String? = null,
    val channelCode: String? = null,
    val appId: String? = null,
    val adType: String? = null,
    val securityKey: String? = null,
    val enabled: Boolean? = null
)
