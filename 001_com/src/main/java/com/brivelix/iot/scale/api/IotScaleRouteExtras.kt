/*
 * Key names shared across components for passing device and measurement values in route extras.
 */
package com.brivelix.iot.scale.api

/** 跨组件路由参数键名 */
object IotScaleRouteExtras {
    const val DEVICE_NAME = "device_name"
    const val DEVICE_MAC = "device_mac"
    const val SERVER_DEVICE_ID = "server_device_id"
    const val BINDING_ID = "binding_id"
    const val MEASUREMENT_ID = "measurement_id"
}
