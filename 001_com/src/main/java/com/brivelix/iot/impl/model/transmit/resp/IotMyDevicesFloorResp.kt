/*
 * Groups a floor's name, show flag and device list; the list and each entry in it may be null.
 */
package com.brivelix.iot.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class IotMyDevicesFloorResp(
    @SerializedName("show")
    val show: Boolean? = null,
    @SerializedName("floorName")
    val floorName: String? = null,
    @SerializedName("devices")
    val devices: List<IotMyDevicesFloorItemResp?>? = null,
)
