/*
 * Top-level Gson response for the home operation feature: an enabled flag, base floors, and
 * overrides that may carry their own floors.
 */
package com.brivelix.home.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class HomeOperationFeatureResp(
    @SerializedName("enabled")
    val enabled: Boolean?,

    @SerializedName("floors")
    val floors: List<HomeOperationFeatureFloorResp>?,

    @SerializedName("overrides")
    val overrides: List<HomeOperationFeatureOverrideResp>?
)
