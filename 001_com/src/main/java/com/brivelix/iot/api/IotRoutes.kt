/*
 * Holds the route path for the IoT device entry destination.
 */
package com.brivelix.iot.api

object IotRoutes {
    const val DEVICE_ENTRY = "/iot/device_entry"
}
