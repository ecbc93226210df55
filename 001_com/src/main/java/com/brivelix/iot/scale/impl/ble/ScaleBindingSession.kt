/*
 * Holds one process-wide pending bind: the chosen scale, its optional Bluetooth handle and the
 * flow start time. Only these methods change them, and clear resets all three together.
 */
package com.brivelix.iot.scale.impl.ble

import android.bluetooth.BluetoothDevice
import com.brivelix.iot.scale.impl.model.domain.ScaleDevice

/**
 * 在绑定流程中暂存待绑定设备与 [android.bluetooth.BluetoothDevice]。
 *
 * [markBindFlowStarted] 记录绑定流程开始时间，[clear] 一并清空。
 */
object ScaleBindingSession {
    var pendingDevice: ScaleDevice? = null
        private set
    var pendingBluetoothDevice: BluetoothDevice? = null
        private set

    /** 最近一次绑定流程开始时间；0 表示尚未开始 */
    var bindFlowStartedAtMs: Long = 0L
        private set

    /**
     * This leaves bindFlowStartedAtMs unchanged, so markBindFlowStarted must be called on its own.
     */
    fun setPending(device: ScaleDevice, bluetoothDevice: BluetoothDevice?) {
        pendingDevice = device
        pendingBluetoothDevice = bluetoothDevice
    }

    fun markBindFlowStarted() {
        bindFlowStartedAtMs = System.currentTimeMillis()
    }

    fun clear() {
        pendingDevice = null
        pendingBluetoothDevice = null
        bindFlowStartedAtMs = 0L
    }

    /**
     * Only pendingDevice is checked, so a stored Bluetooth handle alone does not count as pending.
     */
    fun hasPending(): Boolean = pendingDevice != null
}
