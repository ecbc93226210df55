package com.brivelix.iot.scale.impl.model.domain

/** Internal model representing a scale device. */
data class ScaleDevice(
    val mac: String,
    val name: String,
    val type: ScaleDeviceType = ScaleDeviceType.CONNECTED,
    val productId: Int = 0,
    val protocolVersion: Int = 0,
    val bindingId: Long = 0,
    val serverDeviceId: String = "",
    val serverProductId: String = "",
    val unit: String = "kg"
)
