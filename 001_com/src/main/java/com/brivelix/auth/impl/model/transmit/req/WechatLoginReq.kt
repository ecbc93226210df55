package com.brivelix.auth.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

/**
 * WeChat OAuth code exchanged for a center token by the social app login.
 */
data class WechatLoginReq(
    @SerializedName("code")
    val code: String
)
