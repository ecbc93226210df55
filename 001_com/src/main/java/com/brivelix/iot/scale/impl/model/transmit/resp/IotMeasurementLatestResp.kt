/*
 * Gson-mapped latest measurement for a device: it has the same fields as a history entry except
 * that measureDay replaces deviceName. Both date fields stay strings and indicators a raw
 * JsonObject; absent keys leave null.
 */
package com.brivelix.iot.scale.impl.model.transmit.resp

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class IotMeasurementLatestResp(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("messageId")
    val messageId: String? = null,
    @SerializedName("deviceId")
    val deviceId: String? = null,
    @SerializedName("mac")
    val mac: String? = null,
    @SerializedName("productId")
    val productId: String? = null,
    @SerializedName("measureDay")
    val measureDay: String? = null,
    @SerializedName("measureTime")
    val measureTime: String? = null,
    @SerializedName("indicators")
    val indicators: JsonObject? = null,
)
