/*
 * Runs a low-latency BLE scan with no filter, keeps only advertisements that
 * OkokAdvertisementParser recognizes, and turns each one into a ScaleScanItem delivered on the
 * main thread through onDeviceFound. startScan and stopScan toggle the scanning flag and set or
 * clear the shared activeScanner slot. stopGlobalScan uses that slot to stop whichever instance
 * started last, and it also stops BroadcastScaleScanner. Failures reach onScanFailed: the two
 * negative codes come from startScan when no adapter or LE scanner exists, and other codes come
 * from the platform callback.
 */
package com.brivelix.iot.scale.impl.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper

import com.brivelix.iot.scale.impl.model.domain.OkokAdvertisementType
import com.brivelix.iot.scale.impl.model.domain.ScaleDevice
import com.brivelix.iot.scale.impl.model.domain.ScaleDeviceType
import com.brivelix.iot.scale.impl.protocol.OkokAdvertisementParser

/**
 * BLE 扫描
 */
class BleScanner(
    private val onDeviceFound: (ScaleScanItem) -> Unit,
    private val onScanFailed: (Int) -> Unit,
) {
    data class ScaleScanItem(
        val bluetoothDevice: BluetoothDevice,
        val device: ScaleDevice,
    )

    companion object {
        private const val ERROR_NO_BLUETOOTH_ADAPTER = -1
        private const val ERROR_NO_LE_SCANNER = -2

        /** 最近一次开始扫描的实例，供 stopGlobalScan 停止。 */
        @Volatile
        private var activeScanner: BleScanner? = null

        fun stopGlobalScan() {
            activeScanner?.stopScan()
            BroadcastScaleScanner.stopGlobalScan()
            BluetoothAdapter.getDefaultAdapter()?.cancelDiscovery()
        }

        internal fun clearActiveScanner(scanner: BleScanner) {
            // The identity check keeps a newer scanner registered when an older one stops or
            // fails, since activeScanner points only to the instance that started last.
            if (activeScanner === scanner) {
                activeScanner = null
            }
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var scanner: BluetoothLeScanner? = null
    private var scanning: Boolean = false

    private val callback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            handleResult(result)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            results.forEach(::handleResult)
        }

        override fun onScanFailed(errorCode: Int) {
            scanning = false
            clearActiveScanner(this@BleScanner)
            // Platform failure codes are posted to the main thread. The two local codes in
            // startScan, by contrast, are reported on the caller's thread.
            mainHandler.post { this@BleScanner.onScanFailed(errorCode) }
        }
    }

    fun startScan() {
        // A second call while a scan is running is ignored, so the callback is never registered
        // twice.
        if (scanning) return
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            onScanFailed(ERROR_NO_BLUETOOTH_ADAPTER)
            return
        }
        val leScanner = adapter.bluetoothLeScanner
        if (leScanner == null) {
            onScanFailed(ERROR_NO_LE_SCANNER)
            return
        }
        scanner = leScanner
        activeScanner = this
        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()
        scanning = true
        scanner?.startScan(null, settings, callback)
    }

    fun stopScan() {
        if (!scanning) {
            return
        }
        // Each release step is wrapped in runCatching, so an error thrown by the platform cannot
        // stop the flag and the active slot from being cleared below.
        runCatching { scanner?.stopScan(callback) }
        runCatching { BluetoothAdapter.getDefaultAdapter()?.cancelDiscovery() }
        scanning = false
        scanner = null
        clearActiveScanner(this)
    }

    fun isScanning(): Boolean = scanning

    private fun handleResult(result: ScanResult) {
        val record = result.scanRecord ?: return
        val bluetoothDevice = result.device ?: return
        val address = bluetoothDevice.address ?: return
        // The name from the advertisement record is preferred. The device's cached name is used
        // only when the record has none and the cached name is not blank.
        val localName = ScaleDeviceNameResolver.parseBleLocalName(record)
            ?: bluetoothDevice.name?.takeIf { it.isNotBlank() }
        val advertisement = OkokAdvertisementParser.recognizeForScan(
            record,
            localName,
        ) ?: return
        val displayName = ScaleDeviceNameResolver.resolve(
            record,
            bluetoothDevice,
            advertisement,
        )
        // BROADCAST_ONLY maps to BROADCAST and CONNECTED maps to CONNECTED. Because the when is
        // used as a value, it must cover every advertisement type.
        val type = when (advertisement.type) {
            OkokAdvertisementType.BROADCAST_ONLY -> ScaleDeviceType.BROADCAST
            OkokAdvertisementType.CONNECTED -> ScaleDeviceType.CONNECTED
        }
        val scaleDevice = ScaleDevice(
            address,
            displayName,
            type,
            advertisement.productId,
            advertisement.protocolVersion,
        )
        val item = ScaleScanItem(bluetoothDevice = bluetoothDevice, device = scaleDevice)
        mainHandler.post { onDeviceFound(item) }
    }
}
