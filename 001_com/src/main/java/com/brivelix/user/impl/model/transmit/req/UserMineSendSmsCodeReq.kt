/*
 * Request body for an SMS code sent to mobile, where both scene and mobile are required.
 */
package com.brivelix.user.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

internal data class UserMineSendSmsCodeReq(
    @SerializedName("scene")
    val scene: String,
    @SerializedName("mobile")
    val mobile: String,
)
