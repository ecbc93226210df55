/*
 * Pairs a product id with its allowMultiUser flag; either is null when its key is absent.
 */
package com.brivelix.iot.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class IotProductMultiUserResp(
    @SerializedName("productId")
    val productId: String? = null,
    @SerializedName("allowMultiUser")
    val allowMultiUser: Boolean? = null,
)
