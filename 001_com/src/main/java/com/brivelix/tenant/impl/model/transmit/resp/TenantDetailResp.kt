/*
 * Carries the tenant detail payload that Gson fills from JSON, nesting the credential and hotline
 * objects declared as sibling response classes.
 */
package com.brivelix.tenant.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so a key absent from the JSON reads as null;
 * status and tenantType arrive as raw integers with no mapping here.
 */
data class TenantDetailResp(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("tenantId")
    val tenantId: Long? = null,
    @SerializedName("tenantName")
    val tenantName: String? = null,
    @SerializedName("tenantShortName")
    val tenantShortName: String? = null,
    @SerializedName("credentialInfo")
    val credentialInfo: TenantCredentialInfoResp? = null,
    @SerializedName("customerServiceHotlineInfo")
    val customerServiceHotlineInfo: TenantHotlineInfoResp? = null,
    @SerializedName("domain")
    val domain: String? = null,
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("tenantCompanyName")
    val tenantCompanyName: String? = null,
    @SerializedName("tenantLogo")
    val tenantLogo: String? = null,
    @SerializedName("tenantType")
    val tenantType: Int? = null,
    @SerializedName("appClientName")
    val appClientName: String? = null
)
