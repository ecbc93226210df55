/*
 * Gson-mapped record of one indicator's range: field name and label, min and max bounds, unit,
 * plus gender and age limits. Every property defaults to null, so absent JSON keys stay null.
 */
package com.brivelix.iot.scale.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class IotIndicatorConfigResp(
    @SerializedName("fieldName")
    val fieldName: String? = null,
    @SerializedName("fieldLabel")
    val fieldLabel: String? = null,
    @SerializedName("minValue")
    val minValue: Double? = null,
    @SerializedName("maxValue")
    val maxValue: Double? = null,
    @SerializedName("unit")
    val unit: String? = null,
    @SerializedName("gender")
    val gender: Int? = null,
    @SerializedName("ageMin")
    val ageMin: Int? = null,
    @SerializedName("ageMax")
    val ageMax: Int? = null,
)
