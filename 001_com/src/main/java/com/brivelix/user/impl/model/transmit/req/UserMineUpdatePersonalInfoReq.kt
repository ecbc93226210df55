package com.brivelix.user.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

/**
 * WeChat auth code sent to bind the WeChat account or to sync its profile.
 */
internal data class UserMineUpdatePersonalInfoReq(
    @SerializedName("code")
    val code: String,
)
