/*
 * Picks a display name for a scanned scale and masks its MAC address for cards. resolve tries the
 * scan record's own name, then local-name AD structures parsed from the raw advertisement bytes,
 * then the system-cached name, then a fixed default. A blank value at any step falls through to
 * the next.
 */
package com.brivelix.iot.scale.impl.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord
import com.brivelix.iot.scale.impl.model.domain.OkokAdvertisement
import java.util.Locale

/**
 * 设备展示名解析工具。
 *
 * 解析顺序：
 * 1. [ScanRecord.getDeviceName]（优先）；
 * 2. 广播原始包 AD 段 0x08 / 0x09；
 * 3. [BluetoothDevice.getName]（系统缓存，常为空）；
 * 4. 兜底「智能体脂秤」。
 */
object ScaleDeviceNameResolver {

    /** 无广播名、无系统缓存时的统一兜底 */
    const val DEFAULT_EIGHT_ELECTRODE_NAME = "智能体脂秤"

    fun resolve(
        scanRecord: ScanRecord?,
        bluetoothDevice: BluetoothDevice,
        advertisement: OkokAdvertisement?,
    ): String =
        parseBleLocalName(scanRecord)
            ?: bluetoothDevice.name?.takeIf { it.isNotBlank() }
            ?: defaultNameForAdvertisement(advertisement)

    /** AD 类型：完整本地名 */
    private const val AD_TYPE_COMPLETE_LOCAL_NAME = 0x09

    /** AD 类型：缩短本地名 */
    private const val AD_TYPE_SHORT_LOCAL_NAME = 0x08

    private const val MAC_ADDRESS_PART_COUNT = 6

    private fun defaultNameForAdvertisement(advertisement: OkokAdvertisement?): String =
        DEFAULT_EIGHT_ELECTRODE_NAME

    /**
     * 优先取 [ScanRecord.getDeviceName]，否则从原始广播中解析完整本地名（AD 9）或缩短名（AD 8）。
     */
    fun parseBleLocalName(scanRecord: ScanRecord?): String? {
        scanRecord?.deviceName?.takeIf { it.isNotBlank() }?.let { return it }
        val scanBytes = scanRecord?.bytes ?: return null
        var fullName: String? = null
        var shortName: String? = null
        var index = 0
        while (index < scanBytes.size) {
            // Each AD structure is one length byte, one type byte, then length-1 data bytes; a
            // zero length marks the end or trailing padding.
            val length = scanBytes[index].toInt() and 0xFF
            if (length == 0) break
            val typeIndex = index + 1
            if (typeIndex >= scanBytes.size) break
            val type = scanBytes[typeIndex].toInt() and 0xFF
            // Example: bytes 05 09 at index 0 followed by four name bytes give type 9, a data
            // range from 2 until 6, and the next structure at index 6.
            val dataStart = index + 2
            val dataEnd = dataStart + length - 1
            // A structure that runs past the buffer stops parsing, and names found before it are
            // kept.
            if (dataEnd > scanBytes.size) break
            when (type) {
                AD_TYPE_COMPLETE_LOCAL_NAME -> {
                    // A later structure of the same type replaces an earlier one, and a name that
                    // trims to empty becomes null.
                    fullName = String(
                        scanBytes.copyOfRange(dataStart, dataEnd),
                        Charsets.UTF_8,
                    ).trim().takeIf { it.isNotEmpty() }
                }
                AD_TYPE_SHORT_LOCAL_NAME -> {
                    shortName = String(
                        scanBytes.copyOfRange(dataStart, dataEnd),
                        Charsets.UTF_8,
                    ).trim().takeIf { it.isNotEmpty() }
                }
                else -> Unit
            }
            index += length + 1
        }
        // The complete name wins over the shortened one, whatever their order in the packet.
        return fullName?.takeIf { it.isNotBlank() } ?: shortName?.takeIf { it.isNotBlank() }
    }

    /**
     * 将 MAC 转为卡片展示用的脱敏串：「MAC: AA:BB:CC:DD:**:**」。
     *
     * 前 4 段原样保留、后 2 段遮盖；不足 6 段时原样加前缀返回。
     */
    fun maskMacForDisplay(mac: String): String {
        val upper = mac.uppercase(Locale.ROOT)
        val segments = upper.split(':')
        // With fewer than six parts the input comes back unmasked and not uppercased. With more
        // than six parts, only the first four are kept before the masked tail.
        if (segments.size < MAC_ADDRESS_PART_COUNT) return "MAC: $mac"
        // For example, aa:bb:cc:dd:ee:ff becomes MAC: AA:BB:CC:DD:**:**.
        return "MAC: ${segments[0]}:${segments[1]}:${segments[2]}:${segments[3]}:**:**"
    }
}
