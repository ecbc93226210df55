/*
 * Holds the string identifiers for two IoT capabilities.
 */
package com.brivelix.iot.api

/** IoT capability 常量。 */
object IotCapabilities {
    const val DEVICE_MANAGEMENT = "iot.device_management"
    const val TELEMETRY_SECURITY = "iot.telemetry_security"
}
