/*
 * Gson response model for one override of the home operation feature. It carries tenant
 * identifiers, a floor and entry position, an integer override type, an enabled flag, and optional
 * floor and channel lists that reuse the floor and channel models.
 */
package com.brivelix.home.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * overrideConfigJson stays a raw string here, and nothing in this class parses it or gives meaning
 * to overrideType values.
 */
data class HomeOperationFeatureOverrideResp(
    @SerializedName("id")
    val id: Long?,

    @SerializedName("tenantId")
    val tenantId: String?,

    @SerializedName("envTenantId")
    val envTenantId: String?,

    @SerializedName("liveTenantId")
    val liveTenantId: String?,

    @SerializedName("tenantName")
    val tenantName: String?,

    @SerializedName("floorNo")
    val floorNo: Int?,

    @SerializedName("entryNo")
    val entryNo: Int?,

    @SerializedName("overrideType")
    val overrideType: Int?,

    @SerializedName("overrideConfigJson")
    val overrideConfigJson: String?,

    @SerializedName("enabled")
    val enabled: Boolean?,

    @SerializedName("floors")
    val floors: List<HomeOperationFeatureFloorResp>?,

    @SerializedName("channels")
    val channels: List<HomeOperationChannelResp>?
)
