/*
 * Names the extra keys for product id and device type.
 */
package com.brivelix.iot.api

object IotRouteExtras {
    const val PRODUCT_ID = "product_id"
    const val DEVICE_TYPE = "device_type"
}
