/*
 * Gson maps a device bind result onto these nullable fields, each left null when the JSON omits
 * that key.
 */
package com.brivelix.iot.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class IotDeviceBindResultResp(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("deviceId")
    val deviceId: String? = null,
    @SerializedName("rewardCoins")
    val rewardCoins: Int? = null,
)
