/*
 * Gson-mapped entry of a measurement history list, tying one reading to its device by id, MAC,
 * product id and name. measureTime stays an unparsed string, indicators a raw JsonObject; absent
 * keys leave null.
 */
package com.brivelix.iot.scale.impl.model.transmit.resp

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class IotMeasurementHistoryItemResp(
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
    @SerializedName("deviceName")
    val deviceName: String? = null,
    @SerializedName("measureTime")
    val measureTime: String? = null,
    @SerializedName("indicators")
    val indicators: JsonObject? = null,
)
