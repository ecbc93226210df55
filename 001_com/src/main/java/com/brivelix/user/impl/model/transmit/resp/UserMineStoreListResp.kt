package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * One row of the store search; distance is absent when no location was sent.
 */
data class UserMineStoreListResp(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("managerNickname")
    val managerNickname: String?,
    @SerializedName("distance")
    val distance: Double?,
)
