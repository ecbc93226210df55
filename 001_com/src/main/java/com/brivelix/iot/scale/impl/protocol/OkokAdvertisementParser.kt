/*
 * Decides whether a BLE scan result belongs to a supported scale and, when it does, decodes an
 * OkokAdvertisement from it. Recognition first tries a strict decode of manufacturer data, either
 * from the platform's parsed map or by walking the raw advertisement's length-type-value
 * structures. Only when that yields nothing does it fall back to a vote of three signals: company
 * ID 0xF0FF, service UUID FFF0, and a name containing OKOK. Two payload layouts are decoded: a
 * 0x10/0x11 frame with a little-endian weight, and a 0xC0 frame with big-endian fields. The object
 * holds no mutable state, so its functions can be called in any order.
 */
package com.brivelix.iot.scale.impl.protocol

import android.bluetooth.le.ScanRecord
import com.brivelix.iot.scale.impl.model.domain.OkokAdvertisement
import com.brivelix.iot.scale.impl.model.domain.OkokAdvertisementType
import java.util.UUID

object OkokAdvertisementParser {

    /**
     * Company ID matched in the platform's manufacturer map; in raw advertisement bytes it is
     * stored little-endian, which is why the raw scans look for FF followed by F0.
     */
    private const val MANUFACTURER_ID_CHIPSEA = 0xF0FF
    /**
     * Standard AD types for incomplete and complete lists of 16-bit service UUIDs, read by
     * containsServiceUuid16InRawBytes.
     */
    private const val AD_TYPE_INCOMPLETE_UUID16 = 0x02
    private const val AD_TYPE_COMPLETE_UUID16 = 0x03
    private const val OKOK_CONTROL_SERVICE_UUID_16 = 0xFFF0

    /**
     * Expanded by uuid16 to the full 128-bit form so it can be compared with the uuid of each
     * ParcelUuid in ScanRecord.serviceUuids.
     */
    private val OKOK_CONTROL_SERVICE_UUID: UUID = uuid16("FFF0")
    private val BODY_COMPOSITION_SERVICE_UUID: UUID = uuid16("181B")

    /**
     * Used only by hasOkokServiceUuid; recognition itself checks FFF0 alone.
     */
    private val OKOK_SERVICE_UUIDS = setOf(
        OKOK_CONTROL_SERVICE_UUID,
        BODY_COMPOSITION_SERVICE_UUID
    )

    /** 扫描识别：广播信息 ∪ 设备名。 */
    fun recognizeForScan(scanRecord: ScanRecord?, deviceName: String?): OkokAdvertisement? {
        // The fallback is reached only when no manufacturer payload decodes strictly.
        parse(scanRecord)?.let { return it }
        return buildFallbackAdvertisement(scanRecord, deviceName)
    }

    /** 仅有广播原始字节时的识别入口。 */
    fun recognizeForScanBytes(scanBytes: ByteArray?, deviceName: String?): OkokAdvertisement? {
        // Same order as recognizeForScan, but every check works on the raw bytes, so it does not
        // depend on the platform's parsed manufacturer map.
        parseFromBytes(scanBytes)?.let { return it }
        return buildFallbackAdvertisement(scanBytes, deviceName)
    }

    fun hasOkokControlService(scanRecord: ScanRecord?): Boolean {
        // A null record or a null UUID list both yield false through the == true comparison.
        return scanRecord?.serviceUuids?.any { it.uuid == OKOK_CONTROL_SERVICE_UUID } == true
    }

    fun hasChipseaManufacturer(scanRecord: ScanRecord?): Boolean {
        if (scanRecord == null) return false
        // A missing manufacturer map returns false here without consulting the raw bytes.
        val sparseArray = scanRecord.manufacturerSpecificData ?: return false
        for (i in 0 until sparseArray.size()) {
            if (sparseArray.keyAt(i) == MANUFACTURER_ID_CHIPSEA) return true
        }
        // Reached when the map lacks key 0xF0FF; the raw scan can still find an AD structure whose
        // value starts FF F0.
        return containsChipseaInRawBytes(scanRecord.bytes)
    }

    fun hasOkokName(deviceName: String?): Boolean {
        // Case-insensitive substring match, so a name like "my-okok-scale" counts; a null name
        // gives false.
        return deviceName?.contains("OKOK", ignoreCase = true) == true
    }

    fun isOkokDevice(scanRecord: ScanRecord?, deviceName: String? = null): Boolean {
        // Runs the full recognition, including the fallback that may return a synthetic
        // advertisement.
        return recognizeForScan(scanRecord, deviceName) != null
    }

    fun parse(scanRecord: ScanRecord?): OkokAdvertisement? {
        if (scanRecord == null) return null

        val sparseArray = scanRecord.manufacturerSpecificData
        if (sparseArray != null && sparseArray.size() > 0) {
            for (i in 0 until sparseArray.size()) {
                val companyId = sparseArray.keyAt(i)
                val payload = sparseArray.valueAt(i)
                // Entries with other company IDs return null from parseFromManufacturerData, so
                // only a 0xF0FF entry can end the loop early.
                parseFromManufacturerData(payload, companyId)?.let { return it }
            }
        }
        // Also reached when the map has entries but none of them decodes.
        return parseFromRawBytes(scanRecord.bytes)
    }

    /** 解析广播原始字节（与 [parse] 使用同一套 AD 字段解析）。 */
    fun parseFromBytes(scanBytes: ByteArray?): OkokAdvertisement? {
        return parseFromRawBytes(scanBytes)
    }

    fun hasOkokServiceUuid(scanRecord: ScanRecord?): Boolean {
        // Accepts either FFF0 or the 181B body composition UUID.
        return scanRecord?.serviceUuids?.any { uuid ->
            OKOK_SERVICE_UUIDS.any { it == uuid.uuid }
        } == true
    }

    private fun buildFallbackAdvertisement(
        scanRecord: ScanRecord?,
        deviceName: String?
    ): OkokAdvertisement? {
        val okokName = hasOkokName(deviceName)
        val chipsea = hasChipseaManufacturer(scanRecord)
        val fff0 = hasOkokControlService(scanRecord)
        // Payloads taken from the map come first, then those found in the raw bytes; the first one
        // that decodes is returned.
        return buildFallbackAdvertisement(
            okokName = okokName,
            chipsea = chipsea,
            fff0 = fff0,
            payloads = extractChipseaPayloads(scanRecord)
        )
    }

    private fun buildFallbackAdvertisement(
        scanBytes: ByteArray?,
        deviceName: String?
    ): OkokAdvertisement? {
        val payloads = mutableListOf<ByteArray>()
        // Only manufacturer AD structures whose value starts FF F0 contribute, with those two
        // bytes removed.
        extractChipseaPayloadsFromRawBytes(scanBytes, payloads)
        return buildFallbackAdvertisement(
            okokName = hasOkokName(deviceName),
            chipsea = containsChipseaInRawBytes(scanBytes),
            fff0 = containsServiceUuid16InRawBytes(scanBytes, OKOK_CONTROL_SERVICE_UUID_16),
            payloads = payloads
        )
    }

    private fun buildFallbackAdvertisement(
        okokName: Boolean,
        chipsea: Boolean,
        fff0: Boolean,
        payloads: List<ByteArray>
    ): OkokAdvertisement? {
        // True when any two of the three signals hold. Example: a name with OKOK plus FFF0 but no
        // 0xF0FF data passes; 0xF0FF data alone does not.
        val shouldTreatAsScale = (chipsea && (fff0 || okokName)) || (fff0 && okokName)
        if (!shouldTreatAsScale) return null

        for (payload in payloads) {
            // Each payload is tried as a connected frame before a 0xC0 broadcast frame, always
            // from offset 0.
            parseConnectedAdvertisement(payload, startOffset = 0)?.let { return it }
            parseBroadcastOnlyScale(payload)?.let { return it }
        }

        // Recognition succeeded but no payload decoded, so the caller still gets a non-null
        // CONNECTED result with zero weight.
        return syntheticConnectedAdvertisement()
    }

    private fun extractChipseaPayloads(scanRecord: ScanRecord?): List<ByteArray> {
        val payloads = mutableListOf<ByteArray>()
        val sparseArray = scanRecord?.manufacturerSpecificData
        if (sparseArray != null) {
            for (i in 0 until sparseArray.size()) {
                if (sparseArray.keyAt(i) != MANUFACTURER_ID_CHIPSEA) continue
                val payload = sparseArray.valueAt(i) ?: continue
                payloads += payload
                // A map value that itself begins FF F0 is also added with that prefix cut, so both
                // readings get tried; the minimum size of 4 leaves at least two bytes after the
                // cut.
                if (payload.size >= 4 && payload[0] == 0xFF.toByte() && payload[1] == 0xF0.toByte()) {
                    payloads += payload.copyOfRange(2, payload.size)
                }
            }
        }
        // Raw-byte payloads are appended after the map's, keeping the map entries first in the try
        // order.
        extractChipseaPayloadsFromRawBytes(scanRecord?.bytes, payloads)
        return payloads
    }

    /**
     * Walks AD structures: a length byte counting the type byte plus the value, then the type,
     * then the value, with the next structure length + 1 bytes later. Example: 05 FF FF F0 C0 00
     * gives type 0xFF, value FF F0 C0 00, and the next structure at pos 6.
     */
    private fun extractChipseaPayloadsFromRawBytes(bytes: ByteArray?, out: MutableList<ByteArray>) {
        if (bytes == null) return
        var pos = 0
        while (pos < bytes.size) {
            val length = bytes[pos].toInt() and 0xFF
            // A zero length marks padding after the last structure, so the walk stops.
            if (length == 0) break
            val typeOffset = pos + 1
            if (typeOffset >= bytes.size) break
            val adType = bytes[typeOffset].toInt() and 0xFF
            // length - 1 is the value size; at least two bytes are needed to hold the company ID.
            if (adType == 0xFF && length - 1 >= 2) {
                val valueStart = pos + 2
                val valueLen = length - 1
                // A structure that claims more bytes than remain is skipped, and the pos step
                // below then moves past the end, ending the loop.
                if (valueStart + valueLen <= bytes.size) {
                    val payload = bytes.copyOfRange(valueStart, valueStart + valueLen)
                    if (payload.size >= 2 && payload[0] == 0xFF.toByte() && payload[1] == 0xF0.toByte()) {
                        out += payload.copyOfRange(2, payload.size)
                    }
                }
            }
            pos += length + 1
        }
    }

    /**
     * Same walk as extractChipseaPayloadsFromRawBytes, but returns true at the first matching
     * structure.
     */
    private fun containsChipseaInRawBytes(bytes: ByteArray?): Boolean {
        if (bytes == null) return false
        var pos = 0
        while (pos < bytes.size) {
            val length = bytes[pos].toInt() and 0xFF
            if (length == 0) break
            val typeOffset = pos + 1
            if (typeOffset >= bytes.size) break
            val adType = bytes[typeOffset].toInt() and 0xFF
            if (adType == 0xFF && length - 1 >= 2) {
                val valueStart = pos + 2
                val valueLen = length - 1
                if (valueStart + valueLen <= bytes.size) {
                    val payload = bytes.copyOfRange(valueStart, valueStart + valueLen)
                    if (payload.size >= 2 && payload[0] == 0xFF.toByte() && payload[1] == 0xF0.toByte()) {
                        return true
                    }
                }
            }
            pos += length + 1
        }
        return false
    }

    /**
     * Walks AD structures for 16-bit UUID lists; UUIDs are stored little-endian, so FFF0 appears
     * as the bytes F0 FF.
     */
    private fun containsServiceUuid16InRawBytes(bytes: ByteArray?, uuid16: Int): Boolean {
        if (bytes == null) return false
        var pos = 0
        while (pos < bytes.size) {
            val length = bytes[pos].toInt() and 0xFF
            if (length == 0) break
            val typeOffset = pos + 1
            if (typeOffset >= bytes.size) break
            val adType = bytes[typeOffset].toInt() and 0xFF
            val valueStart = pos + 2
            val valueLen = length - 1
            if ((adType == AD_TYPE_INCOMPLETE_UUID16 || adType == AD_TYPE_COMPLETE_UUID16) &&
                valueLen >= 2 &&
                valueStart + valueLen <= bytes.size
            ) {
                var i = valueStart
                // Steps two bytes at a time; an odd trailing byte is ignored.
                while (i + 1 < valueStart + valueLen) {
                    val uuid = readUInt16LE(bytes, i)
                    if (uuid == uuid16) return true
                    i += 2
                }
            }
            pos += length + 1
        }
        return false
    }

    private fun parseFromManufacturerData(
        data: ByteArray?,
        companyId: Int
    ): OkokAdvertisement? {
        if (data == null) return null
        // Only the 0xF0FF entry is decoded. Its value is tried as-is first, then again with a
        // leading FF F0 removed.
        if (companyId != MANUFACTURER_ID_CHIPSEA) return null
        parseConnectedAdvertisement(data, startOffset = 0)?.let { return it }
        parseBroadcastOnlyScale(data)?.let { return it }

        if (data.size >= 4 && data[0] == 0xFF.toByte() && data[1] == 0xF0.toByte()) {
            parseConnectedAdvertisement(data, startOffset = 2)?.let { return it }
            parseBroadcastOnlyScale(data, startOffset = 2)?.let { return it }
        }
        return null
    }

    private fun parseFromRawBytes(bytes: ByteArray?): OkokAdvertisement? {
        if (bytes == null) return null
        var pos = 0
        while (pos < bytes.size) {
            val length = bytes[pos].toInt() and 0xFF
            if (length == 0) break
            val typeOffset = pos + 1
            if (typeOffset >= bytes.size) break
            val adType = bytes[typeOffset].toInt() and 0xFF
            if (adType == 0xFF && length - 1 >= 2) {
                val valueStart = pos + 2
                val valueLen = length - 1
                if (valueStart + valueLen <= bytes.size) {
                    val payload = bytes.copyOfRange(valueStart, valueStart + valueLen)
                    // A value starting FF F0 is decoded from offset 2; the decoders return null if
                    // too few bytes follow.
                    if (payload.size >= 4 && payload[0] == 0xFF.toByte() && payload[1] == 0xF0.toByte()) {
                        parseConnectedAdvertisement(payload, startOffset = 2)?.let { return it }
                        parseBroadcastOnlyScale(payload, startOffset = 2)?.let { return it }
                    }
                    // A 15-byte value that starts directly with 0xC0, without the FF F0 prefix, is
                    // also taken as a broadcast frame; reading payload[0] cannot fail because the
                    // value has at least two bytes.
                    if (valueLen == 15 && (payload[0].toInt() and 0xFF) == 0xC0) {
                        parseBroadcastOnlyScale(payload, startOffset = 0, minPayloadLen = 15)?.let {
                            return it
                        }
                    }
                }
            }
            pos += length + 1
        }
        return null
    }

    private fun parseConnectedAdvertisement(
        data: ByteArray,
        startOffset: Int
    ): OkokAdvertisement? {
        // Needs the type, the subtype and two weight bytes after startOffset.
        if (data.size - startOffset < 4) return null
        val type = data[startOffset].toInt() and 0xFF
        // Only type bytes 0x10 and 0x11 form connected frames; the type is kept as
        // protocolVersion.
        if (type != 0x10 && type != 0x11) return null

        val subType = data[startOffset + 1].toInt() and 0xFF
        // The weight is little-endian: bytes 34 12 at +2..+3 give 0x1234 = 4660.
        val weightPeak = readUInt16LE(data, startOffset + 2)
        // The width of the trailing field follows the remaining length: 8 or more bytes read four
        // big-endian bytes, 6 or 7 read two, and fewer leave 0. Example: 10 01 34 12 00 64 gives
        // impedanceRaw 0x0064 = 100.
        val extra = if (data.size - startOffset >= 8) {
            readUInt32BE(data, startOffset + 4)
        } else if (data.size - startOffset >= 6) {
            readUInt16BE(data, startOffset + 4)
        } else {
            0
        }

        return OkokAdvertisement(
            type = OkokAdvertisementType.CONNECTED,
            protocolVersion = type,
            flags = subType,
            weightRaw = weightPeak,
            impedanceRaw = extra,
            productId = 0
        )
    }

    private fun parseBroadcastOnlyScale(
        data: ByteArray,
        startOffset: Int = 0,
        minPayloadLen: Int = 9
    ): OkokAdvertisement? {
        // Nine bytes are needed by default so offsets +0 through +8 exist; the 15-byte raw path
        // raises the minimum but reads the same offsets.
        if (data.size - startOffset < minPayloadLen) return null
        if ((data[startOffset].toInt() and 0xFF) != 0xC0) return null

        // Byte +1 is not read. Fields here are big-endian, unlike the connected frame: C0 00 1F 40
        // gives weightRaw 0x1F40 = 8000.
        val weightRaw = readUInt16BE(data, startOffset + 2)
        val resistanceRaw = readUInt16BE(data, startOffset + 4)
        val impedanceRaw = readUInt16BE(data, startOffset + 6)
        val controlByte = data[startOffset + 8].toInt() and 0xFF

        // The control byte is stored in flags; the resistance has no slot and is not kept.
        return OkokAdvertisement(
            type = OkokAdvertisementType.BROADCAST_ONLY,
            protocolVersion = 0xC0,
            flags = controlByte,
            weightRaw = weightRaw,
            impedanceRaw = impedanceRaw,
            productId = 0
        )
    }

    /**
     * Low byte first: 34 12 gives 0x1234.
     */
    private fun readUInt16LE(data: ByteArray, offset: Int): Int {
        return (data[offset].toInt() and 0xFF) or
            ((data[offset + 1].toInt() and 0xFF) shl 8)
    }

    private fun readUInt16BE(data: ByteArray, offset: Int): Int {
        return ((data[offset].toInt() and 0xFF) shl 8) or
            (data[offset + 1].toInt() and 0xFF)
    }

    /**
     * The result is an Int, so a first byte of 0x80 or higher yields a negative value.
     */
    private fun readUInt32BE(data: ByteArray, offset: Int): Int {
        return ((data[offset].toInt() and 0xFF) shl 24) or
            ((data[offset + 1].toInt() and 0xFF) shl 16) or
            ((data[offset + 2].toInt() and 0xFF) shl 8) or
            (data[offset + 3].toInt() and 0xFF)
    }

    /**
     * 识别条件满足但没有可解析载荷时使用的占位广播。
     */
    private fun syntheticConnectedAdvertisement(): OkokAdvertisement {
        return OkokAdvertisement(
            type = OkokAdvertisementType.CONNECTED,
            protocolVersion = 0x10,
            flags = 0,
            weightRaw = 0,
            productId = 0
        )
    }

    /**
     * Places the 16-bit value inside the Bluetooth base UUID, so "FFF0" becomes
     * 0000fff0-0000-1000-8000-00805f9b34fb.
     */
    private fun uuid16(shortUuid: String): UUID {
        return UUID.fromString("0000${shortUuid.lowercase()}-0000-1000-8000-00805f9b34fb")
    }
}
