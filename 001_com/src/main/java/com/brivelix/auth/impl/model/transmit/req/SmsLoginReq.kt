/*
 * Gson request body that logs in with a mobile number and its SMS code.
 */
package com.brivelix.auth.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

data class SmsLoginReq(
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("code")
    val code: String
)
