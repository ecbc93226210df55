/*
 * Value holding the app and placement ids for one ad slot, with optional fallback ids, the ad
 * source and a third-party placement.
 */
package com.brivelix.yuehome.ad.tobid

data class TobidSlotPlacement(
    val appId: String?,
    val placementId: String,
    val fallbackAppId: String? = null,
    val fallbackPlacementId: String? = null,
    /** 广告来源，默认 [TobidAdSource.TOBID] */
    val source: TobidAdSource = TobidAdSource.TOBID,
    val thirdAdPlacement: TobidThirdAdPlacement? = null,
)
