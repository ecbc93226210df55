/*
 * Tenant credential details mapped by Gson; both license fields hold lists of URL strings, and any
 * field missing from the JSON stays null.
 */
package com.brivelix.tenant.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class TenantCredentialInfoResp(
    @SerializedName("businessLicenseUrl")
    val businessLicenseUrl: List<String>? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("operationLicenseUrl")
    val operationLicenseUrl: List<String>? = null
)
