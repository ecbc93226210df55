/*
 * Holds per-state order counts parsed by Gson from a JSON response.
 */
package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Each count defaults to null, so UserMineOrderCountResp() builds an empty instance, and an absent
 * key yields null rather than zero.
 */
data class UserMineOrderCountResp(
    @SerializedName(value = "waitShipmentCount")
    val waitShipmentCount: Int? = null,
    @SerializedName(value = "stockCount")
    val stockCount: Int? = null,
    @SerializedName(value = "deliveryingCount")
    val deliveryingCount: Int? = null,
    @SerializedName(value = "waitDeliveryCount")
    val waitDeliveryCount: Int? = null,
    )
