/*
 * Carries the display data for one device entry, which Gson fills from the JSON keys named in each
 * @SerializedName.
 */
package com.brivelix.iot.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the response leaves that
 * field null instead of failing the parse.
 */
data class IotMyDevicesFloorItemResp(
    @SerializedName("productId")
    val productId: String? = null,
    @SerializedName("deviceType")
    val deviceType: String? = null,
    @SerializedName("deviceName")
    val deviceName: String? = null,
    @SerializedName("iconUrl")
    val iconUrl: String? = null,
    @SerializedName("iconText")
    val iconText: String? = null,
    @SerializedName("iconBgColor")
    val iconBgColor: String? = null,
    @SerializedName("iconColor")
    val iconColor: String? = null,
    @SerializedName("comingSoon")
    val comingSoon: Boolean? = null,
    @SerializedName("comingSoonText")
    val comingSoonText: String? = null,
    @SerializedName("clickToast")
    val clickToast: String? = null,
)
