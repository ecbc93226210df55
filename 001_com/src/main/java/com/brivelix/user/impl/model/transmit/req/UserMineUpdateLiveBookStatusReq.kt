/*
 * Gson request body that sets a user live-book entry's status; the entry id may be null.
 */
package com.brivelix.user.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

data class UserMineUpdateLiveBookStatusReq(
    @SerializedName("userLiveBookId")
    val userLiveBookId: String?,
    @SerializedName("status")
    val status: String
)
