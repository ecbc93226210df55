/*
 * Gson body for device settings; both nickname and unit are optional.
 */
package com.brivelix.iot.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

data class IotDeviceSettingsReq(
    @SerializedName("nickname") val nickname: String? = null,
    @SerializedName("unit") val unit: String? = null
)
