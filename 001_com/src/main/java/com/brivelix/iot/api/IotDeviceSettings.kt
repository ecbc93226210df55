/*
 * Holds a device id with optional nickname and unit values.
 */
package com.brivelix.iot.api

data class IotDeviceSettings(
    val deviceId: String,
    val nickname: String? = null,
    val unit: String? = null,
)
