/*
 * Gson request body that pairs a nullable userLiveBookId with a required user id, tenant id and
 * status string. The JSON keys match the property names.
 */
package com.brivelix.live.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

data class LiveBookStatusReq(
    @SerializedName("userLiveBookId")
    val userLiveBookId: String?,
    @SerializedName("userId")
    val userId: String,
    @SerializedName("tenantId")
    val tenantId: String,
    @SerializedName("status")
    val status:String,
)
