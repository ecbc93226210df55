/*
 * Gson model of one tenant entry in a list response. Every field is nullable and defaults to null,
 * so a key missing from the JSON leaves its property null instead of failing.
 */
package com.brivelix.tenant.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Each JSON key is fixed by its annotation, so renaming a property does not change the key that
 * Gson reads or writes.
 */
data class TenantListItemResp(
    @SerializedName("tenantId") val tenantId: String? = null,
    @SerializedName("tenantName") val tenantName: String? = null,
    @SerializedName("tenantLogo") val tenantLogo: String? = null,
    @SerializedName("storeId") val storeId: String? = null,
    @SerializedName("gatewayUrl") val gatewayUrl: String? = null,
    @SerializedName("tenantType") val tenantType: Int? = null,
    @SerializedName("tenantCompanyName") val tenantCompanyName: String? = null,
    @SerializedName("hotline") val hotline: String? = null,
    @SerializedName("storeAddress") val storeAddress: String? = null,
    @SerializedName("storeManagerAvatar") val storeManagerAvatar: String? = null,
    @SerializedName("storeManagerNickname") val storeManagerNickname: String? = null,
    @SerializedName("status") val status: Int? = null,
    @SerializedName("isNew") val isNew: Boolean? = null,
    @SerializedName("liveMallClosed") val liveMallClosed: Int? = null,
)
