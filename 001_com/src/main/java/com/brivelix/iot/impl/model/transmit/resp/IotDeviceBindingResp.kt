/*
 * Gson fills one bound device's details by matching each SerializedName key, and every field stays
 * null when its key is absent.
 */
package com.brivelix.iot.impl.model.transmit.resp

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * The bindTime and lastSuccessfulSyncAt timestamps stay as raw strings, and lastRecord is kept as
 * an unparsed JsonElement, so callers must read its structure themselves.
 */
data class IotDeviceBindingResp(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("deviceId")
    val deviceId: String? = null,
    @SerializedName("mac")
    val mac: String? = null,
    @SerializedName("productId")
    val productId: String? = null,
    @SerializedName("productName")
    val productName: String? = null,
    @SerializedName("deviceType")
    val deviceType: String? = null,
    @SerializedName("nickname")
    val nickname: String? = null,
    @SerializedName("unit")
    val unit: String? = null,
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("bindTime")
    val bindTime: String? = null,
    @SerializedName("lastSuccessfulSyncAt")
    val lastSuccessfulSyncAt: String? = null,
    @SerializedName("lastRecord")
    val lastRecord: JsonElement? = null,
    @SerializedName("productIcon")
    val productIcon: String? = null,
)
