/*
 * Listens to Bluetooth LE advertisements from one scale, picked out by MAC address, and turns its
 * broadcast-only packets into weight updates. startScan first stops any global BleScanner scan,
 * then registers this instance as the active scanner and starts a low-latency scan with no
 * filters. Every result goes through handleResult, which drops other devices and other packet
 * types, decodes the weight and posts an update to the main thread. release stops the platform
 * scan when asked, resets the state and drops all listener references, so nothing is delivered
 * after a stop.
 */
package com.brivelix.iot.scale.impl.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import com.brivelix.iot.scale.impl.model.domain.OkokAdvertisementType
import com.brivelix.iot.scale.impl.model.domain.WeightUnit
import com.brivelix.iot.scale.impl.protocol.OkokAdvertisementParser
import com.brivelix.iot.scale.impl.protocol.WeightValueConverter

@SuppressLint("MissingPermission")
class BroadcastScaleScanner(
    private val targetMac: String,
    onWeightUpdate: (BroadcastWeightUpdate) -> Unit,
    onStateChanged: (String) -> Unit,
    onScanFailed: (Int) -> Unit
) {
    /**
     * One decoded reading, holding both the converted values and the raw fields that produced
     * them.
     */
    data class BroadcastWeightUpdate(
        val weightKg: Double,
        val displayUnit: WeightUnit,
        val isLocked: Boolean,
        val rawWeight: Int,
        val impedanceRaw: Int,
        val flags: Int,
        val rssi: Int
    )

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Kept nullable so that release can drop the listener and later posts do nothing.
     */
    private var onWeightUpdate: ((BroadcastWeightUpdate) -> Unit)? = onWeightUpdate

    private var onStateChanged: ((String) -> Unit)? = onStateChanged

    private var onScanFailed: ((Int) -> Unit)? = onScanFailed

    private var scanner: BluetoothLeScanner? = null

    private var scanning = false

    /**
     * Returns at once if a scan is already running; a missing adapter or LE scanner is reported
     * through onScanFailed with a negative code instead of starting.
     */
    fun startScan() {
        if (scanning) return
        BleScanner.stopGlobalScan()
        BluetoothAdapter.getDefaultAdapter()?.cancelDiscovery()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            onScanFailed?.invoke(ERROR_NO_BLUETOOTH_ADAPTER)
            return
        }

        val bleScanner = adapter.bluetoothLeScanner
        if (bleScanner == null) {
            onScanFailed?.invoke(ERROR_NO_LE_SCANNER)
            return
        }

        scanner = bleScanner
        // Recorded here so that stopGlobalScan can stop this instance from elsewhere.
        activeScanner = this
        scanning = true
        onStateChanged?.invoke("正在监听广播，请上秤")

        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()
        bleScanner.startScan(null, settings, callback)
    }

    fun stopScan() {
        release(stopBluetoothScan = true)
    }

    fun isScanning(): Boolean = scanning

    private val callback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            handleResult(result)
        }

        override fun onBatchScanResults(results: List<ScanResult>) {
            for (result in results) {
                handleResult(result)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            // Uses the constructor argument, which stays available after release() clears the property.
            val failed = onScanFailed
            // The platform has already ended the failed scan, so only local state is reset.
            release(stopBluetoothScan = false)
            mainHandler.post {
                failed?.invoke(errorCode)
            }
        }
    }

    private fun handleResult(result: ScanResult) {
        // Null devices or addresses, and any other address, are skipped; the comparison ignores
        // case.
        if (result.device?.address?.equals(targetMac, ignoreCase = true) != true) {
            return
        }

        val advertisement = OkokAdvertisementParser.parse(result.scanRecord) ?: return
        if (advertisement.type != OkokAdvertisementType.BROADCAST_ONLY) {
            return
        }

        val (weight, unit) = WeightValueConverter.decodeBroadcastOnlyWeight(
            advertisement.weightRaw,
            advertisement.flags
        )
        // With flags 0x03, 0x03 and 0x01 gives 0x01, so isLocked is true; with 0x02 it is false.
        val update = BroadcastWeightUpdate(
            weightKg = weight,
            displayUnit = unit,
            isLocked = advertisement.flags and FLAG_LOCKED == FLAG_LOCKED,
            rawWeight = advertisement.weightRaw,
            impedanceRaw = advertisement.impedanceRaw,
            flags = advertisement.flags,
            rssi = result.rssi
        )

        // Scan callbacks can arrive off the main thread, so listeners are always called on the
        // main looper.
        mainHandler.post {
            onWeightUpdate?.invoke(update)
        }
    }

    private fun release(stopBluetoothScan: Boolean) {
        if (stopBluetoothScan) {
            // Errors from stopping are swallowed so that the state below is always reset.
            runCatching {
                scanner?.stopScan(callback)
            }
            runCatching {
                BluetoothAdapter.getDefaultAdapter()?.cancelDiscovery()
            }
        }
        scanning = false
        scanner = null
        clearActive(this)
        // Removes pending weight and failure posts so they are not delivered after release.
        mainHandler.removeCallbacksAndMessages(null)
        onWeightUpdate = null
        onStateChanged = null
        onScanFailed = null
    }

    companion object {
        private const val FLAG_LOCKED = 0x01
        private const val ERROR_NO_BLUETOOTH_ADAPTER = -1
        private const val ERROR_NO_LE_SCANNER = -2

        /**
         * Read and written from different threads, so each access sees the latest instance.
         */
        @Volatile
        private var activeScanner: BroadcastScaleScanner? = null

        fun stopGlobalScan() {
            activeScanner?.stopScan()
        }

        /**
         * Clears the slot only when it still holds this instance, so a newer scanner stays
         * registered.
         */
        private fun clearActive(scanner: BroadcastScaleScanner) {
            if (activeScanner === scanner) {
                activeScanner = null
            }
        }
    }
}
