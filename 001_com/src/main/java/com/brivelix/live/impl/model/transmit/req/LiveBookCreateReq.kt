/*
 * Gson request body holding a user id and a tenant id, serialized under keys that match the
 * property names.
 */
package com.brivelix.live.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

data class LiveBookCreateReq(
    @SerializedName("userId")
    val userId: String,
    @SerializedName("tenantId")
    val tenantId: String

)
