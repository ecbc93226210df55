package com.brivelix.iot.api

/**
 * 绑定设备的请求参数。
 */
data class IotDeviceBind(
    val mac: String,
    val productId: String,
    val productName: String? = null,
    val nickname: String? = null,
    val unit: String? = null
)
