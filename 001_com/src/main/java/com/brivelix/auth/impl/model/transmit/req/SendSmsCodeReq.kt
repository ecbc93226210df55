/*
 * Gson request body asking for an SMS code, with scene taking an AuthSmsScene value.
 */
package com.brivelix.auth.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

data class SendSmsCodeReq(
    @SerializedName("scene")
    val scene: String,
    @SerializedName("mobile")
    val mobile: String
)
