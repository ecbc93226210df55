package com.brivelix.iot.scale.impl.model.domain

/** Parsed Okok advertisement payload. */
data class OkokAdvertisement(
    val type: OkokAdvertisementType,
    val protocolVersion: Int,
    val flags: Int,
    val weightRaw: Int,
    val impedanceRaw: Int = 0,
    val productId: Int
)
