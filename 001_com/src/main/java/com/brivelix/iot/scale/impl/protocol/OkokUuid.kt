/*
 * Builds full 128-bit Bluetooth UUIDs from four-hex-digit short forms, grouped as service UUIDs
 * followed by the characteristics read or written under them, plus the client characteristic
 * configuration descriptor.
 */
package com.brivelix.iot.scale.impl.protocol

import java.util.Locale
import java.util.UUID

/**
 * OKOK 协议常用 UUID 别名。
 */
object OkokUuid {
    val SERVICE_CONTROL: UUID = uuid16("FFF0")
    val CHAR_PROCESS_DATA: UUID = uuid16("FFF1")
    val CHAR_USER_INFO: UUID = uuid16("FFF2")

    val SERVICE_MEASURE: UUID = uuid16("181B")
    val CHAR_MEASURE_RESULT: UUID = uuid16("2A9C")
    val CHAR_MEASURE_HISTORY: UUID = uuid16("FA9C")

    val SERVICE_TIME: UUID = uuid16("1805")
    val CHAR_CURRENT_TIME: UUID = uuid16("2A08")

    val SERVICE_BATTERY: UUID = uuid16("180F")
    val CHAR_BATTERY: UUID = uuid16("2A19")

    val CCCD: UUID = uuid16("2902")

    /**
     * Inserts the short form into the Bluetooth base UUID, so "FFF0" becomes
     * 0000fff0-0000-1000-8000-00805f9b34fb; lowercasing with Locale.ROOT keeps the result the same
     * under every device locale.
     */
    private fun uuid16(shortUuid: String): UUID =
        UUID.fromString("0000${shortUuid.lowercase(Locale.ROOT)}-0000-1000-8000-00805f9b34fb")
}
