/*
 * Gson-mapped customer service hotline entry for a tenant; enabled is a nullable Boolean, so an
 * absent flag reads as null, not false.
 */
package com.brivelix.tenant.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class TenantHotlineInfoResp(
    @SerializedName("hotlineName")
    val hotlineName: String? = null,
    @SerializedName("enabled")
    val enabled: Boolean? = null,
    @SerializedName("phone")
    val phone: String? = null,
    @SerializedName("serviceTime")
    val serviceTime: String? = null
)
