package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Customer-service hotline of a tenant; the phone is shown only when enabled.
 */
data class UserMineTenantHotlineInfoResp(
    @SerializedName("enabled")
    val enabled: Boolean?,
    @SerializedName("phone")
    val phone: String?,
)
