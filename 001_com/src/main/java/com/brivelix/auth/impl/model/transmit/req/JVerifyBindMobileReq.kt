/*
 * Request body serialized by Gson under the given names, binding a verified mobile token to a
 * third-party account.
 */
package com.brivelix.auth.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

data class JVerifyBindMobileReq(
    @SerializedName("token")
    val token: String,
    @SerializedName("thirdPartyType")
    val thirdPartyType: String,
    @SerializedName("thirdPartyCode")
    val thirdPartyCode: String
) {
    companion object {
        /**
         * The only thirdPartyType value defined here; SmsLoginV2Req defines the same string
         * separately.
         */
        const val THIRD_PARTY_TYPE_WECHAT = "WECHAT"
    }
}
