/*
 * Wraps one secretKey string from a response; it is null when the key is absent.
 */
package com.brivelix.iot.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class IotSecretKeyResp(
    @SerializedName("secretKey")
    val secretKey: String? = null,
)
