/*
 * Gson request body with one nullable token, which Gson leaves out of the JSON by default when
 * null.
 */
package com.brivelix.auth.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

data class JVerifyLoginReq(
    @SerializedName("token")
    val token: String?
)
