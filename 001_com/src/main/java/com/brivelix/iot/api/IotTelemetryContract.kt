/*
 * Constants for telemetry request signing: app key, three header names and signature error code.
 */
package com.brivelix.iot.api

object IotTelemetryContract {
    const val APP_KEY = "<IOT_APP_KEY>"
    const val HEADER_APP_KEY = "X-Iot-AppKey"
    const val HEADER_TIMESTAMP = "X-Iot-Timestamp"
    const val HEADER_SIGN = "X-Iot-Sign"
    const val SIGNATURE_ERROR_CODE = 1300001000
}
