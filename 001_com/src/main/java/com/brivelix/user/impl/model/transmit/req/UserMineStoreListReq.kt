/*
 * Paged store-list request that Gson serializes under the annotated keys; the caller sets pageNo
 * and pageSize, while name, longitude and latitude default to null.
 */
package com.brivelix.user.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

data class UserMineStoreListReq(
    @SerializedName("pageNo")
    val pageNo: Int,
    @SerializedName("pageSize")
    val pageSize: Int,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("longitude")
    val longitude: Double? = null,
    @SerializedName("latitude")
    val latitude: Double? = null
)
