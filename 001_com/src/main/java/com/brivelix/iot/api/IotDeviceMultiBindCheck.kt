/*
 * Request for checkMultiBind; only productId is required, and device id and MAC default to null.
 */
package com.brivelix.iot.api

data class IotDeviceMultiBindCheck(
    val productId: String,
    val deviceId: String? = null,
    val macAddress: String? = null,
)
