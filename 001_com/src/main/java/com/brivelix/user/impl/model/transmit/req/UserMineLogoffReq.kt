/*
 * Request body for account logoff, where mobile and code may be omitted and checkSmsCode defaults
 * to false.
 */
package com.brivelix.user.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

internal data class UserMineLogoffReq(
    @SerializedName("mobile")
    val mobile: String? = null,
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("checkSmsCode")
    val checkSmsCode: Boolean = false,
)
