/*
 * Gson body for the multi-bind check, keyed by productId, with optional deviceId and macAddress.
 */
package com.brivelix.iot.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

data class IotDeviceMultiBindCheckReq(
    @SerializedName("productId") val productId: String,
    @SerializedName("deviceId") val deviceId: String? = null,
    @SerializedName("macAddress") val macAddress: String? = null
)
