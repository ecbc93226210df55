package com.brivelix.iot.api

/** 绑定成功后的结果。 */
data class IotDeviceBindResult(
    val bindingId: Long,
    val deviceId: String,
    val rewardCoins: Int
)
