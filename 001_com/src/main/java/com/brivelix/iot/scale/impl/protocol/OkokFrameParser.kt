/*
 * Decodes notification frames from a connected scale into ScaleMeasureResult values by dispatching
 * on the first byte. Only weight frames (0xC0) are recognised, and any other first byte, like an
 * empty array, yields null. The raw peak and status byte go to WeightValueConverter for the value
 * and unit, and the source string is passed through unchanged.
 */
package com.brivelix.iot.scale.impl.protocol

import com.brivelix.iot.scale.impl.model.domain.ScaleMeasureResult

object OkokFrameParser {
    const val FRAME_WEIGHT = 0xC0

    fun parse(data: ByteArray, source: String): ScaleMeasureResult? {
        if (data.isEmpty()) return null

        return when ((data[0].toInt() and 0xFF)) {
            FRAME_WEIGHT -> parseWeightFrame(data, source)
            else -> null
        }
    }

    private fun parseWeightFrame(
        payload: ByteArray,
        source: String
    ): ScaleMeasureResult? {
        // Needs the header, status, four timestamp bytes and two weight bytes; resistance is
        // optional and is 0 in frames shorter than 10 bytes.
        if (payload.size < 8) return null

        val statusFlags = payload[1].toInt() and 0xFF
        val timestampMillis = readUInt32BE(payload, 2)
        // Unlike the timestamp, weight and resistance are little-endian: bytes 34 12 give 4660.
        val weightPeakRaw = readUInt16LE(payload, 6)
        val resistanceRaw = if (payload.size >= 10) readUInt16LE(payload, 8) else 0
        val (weight, weightUnit) = WeightValueConverter.decodeConnectedWeight(weightPeakRaw, statusFlags)
        // Bits 0x01, 0x80 and 0x40 of the status byte fill three boolean fields, and the whole
        // byte is passed on as well.
        return ScaleMeasureResult(
            FRAME_WEIGHT,
            weight,
            weightUnit,
            (statusFlags and 0x01) == 0x01,
            (statusFlags and 0x80) == 0x80,
            (statusFlags and 0x40) == 0x40,
            timestampMillis,
            weightPeakRaw,
            resistanceRaw,
            statusFlags,
            source
        )
    }

    private fun readUInt16LE(data: ByteArray, offset: Int): Int {
        return (data[offset].toInt() and 0xFF) or
            ((data[offset + 1].toInt() and 0xFF) shl 8)
    }

    /**
     * Built in Long so values from 0x80000000 up stay positive; FF FF FF FF gives 4294967295.
     */
    private fun readUInt32BE(data: ByteArray, offset: Int): Long {
        return ((data[offset].toLong() and 0xFF) shl 24) or
            ((data[offset + 1].toLong() and 0xFF) shl 16) or
            ((data[offset + 2].toLong() and 0xFF) shl 8) or
            (data[offset + 3].toLong() and 0xFF)
    }
}
