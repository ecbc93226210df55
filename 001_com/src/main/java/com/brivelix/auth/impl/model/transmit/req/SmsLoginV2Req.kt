/*
 * Same as SmsLoginReq, but it also sends a third-party type and code, and every field is non-null.
 */
package com.brivelix.auth.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

data class SmsLoginV2Req(
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("code")
    val code: String,
    @SerializedName("thirdPartyType")
    val thirdPartyType: String,
    @SerializedName("thirdPartyCode")
    val thirdPartyCode: String
) {
    companion object {
        /**
         * Same string as JVerifyBindMobileReq.THIRD_PARTY_TYPE_WECHAT, so both must be changed
         * together.
         */
        const val THIRD_PARTY_TYPE_WECHAT = "WECHAT"
    }
}
