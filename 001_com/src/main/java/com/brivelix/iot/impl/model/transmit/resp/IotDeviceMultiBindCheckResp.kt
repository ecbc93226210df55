/*
 * Gson reads a bind pre-check into nullable fields: whether binding and multiple users are
 * allowed, how many users are bound, and a reason code with text.
 */
package com.brivelix.iot.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class IotDeviceMultiBindCheckResp(
    @SerializedName("allowBind")
    val allowBind: Boolean? = null,
    @SerializedName("allowMultiUser")
    val allowMultiUser: Boolean? = null,
    @SerializedName("boundUserCount")
    val boundUserCount: Int? = null,
    @SerializedName("reasonCode")
    val reasonCode: String? = null,
    @SerializedName("reasonText")
    val reasonText: String? = null,
)
