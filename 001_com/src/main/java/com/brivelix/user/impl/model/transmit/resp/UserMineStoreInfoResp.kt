package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Pick-up store detail of the tenant gateway.
 */
data class UserMineStoreInfoResp(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("logo")
    val logo: String?,
    @SerializedName("customerServicePhone")
    val customerServicePhone: String?,
    @SerializedName("detailAddress")
    val detailAddress: String?,
)
