/*
 * Gson request body for binding a device. mac and productId are required, while productName,
 * nickname and unit may be null.
 */
package com.brivelix.iot.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

data class IotDeviceBindReq(
    @SerializedName("mac") val mac: String,
    @SerializedName("productId") val productId: String,
    @SerializedName("productName") val productName: String? = null,
    @SerializedName("nickname") val nickname: String? = null,
    @SerializedName("unit") val unit: String? = null
)
