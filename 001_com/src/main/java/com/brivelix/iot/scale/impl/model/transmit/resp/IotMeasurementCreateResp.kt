/*
 * Gson-mapped reply after creating a measurement; indicators stays a raw JsonObject, so this type
 * fixes neither its keys nor its value types.
 */
package com.brivelix.iot.scale.impl.model.transmit.resp

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class IotMeasurementCreateResp(
    @SerializedName("measurementId")
    val measurementId: Long? = null,
    @SerializedName("messageId")
    val messageId: String? = null,
    @SerializedName("measureTime")
    val measureTime: String? = null,
    @SerializedName("indicators")
    val indicators: JsonObject? = null,
)
