/*
 * Manages one BLE connection to an OKOK scale from the main looper. connect() schedules a delayed
 * connectGatt. A timeout and a status-based path retry it up to MAX_CONNECT_RETRY times. A working
 * link then goes through service discovery, a queue of CCCD writes sent one at a time, and a final
 * current-time write before READY is reported. Every GATT callback except characteristic changes
 * is reposted to mainHandler, so the mutable fields are touched from one thread. Stale work is
 * dropped by comparing callbacks against the current gatt and delayed connect tasks against
 * connectGeneration.
 */
package com.brivelix.iot.scale.impl.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.brivelix.iot.scale.impl.model.domain.ScaleConnectionState
import com.brivelix.iot.scale.impl.model.domain.ScaleMeasureResult
import com.brivelix.iot.scale.impl.protocol.OkokFrameParser
import com.brivelix.iot.scale.impl.protocol.OkokUuid
import java.util.ArrayDeque
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Both constructor callbacks always run on the main thread, because every call goes through
 * postState or a mainHandler post. The string is a user-facing message that goes with the state.
 */
@SuppressLint("MissingPermission")
class OkokGattClient(
    private val context: Context,
    private val onConnectionStateChanged: (ScaleConnectionState, String) -> Unit,
    private val onMeasureResult: (ScaleMeasureResult) -> Unit
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var gatt: BluetoothGatt? = null
    /**
     * Subscriptions still to be written. Only one CCCD write is in flight at a time, tracked by
     * isProcessingEnable, and handleDescriptorWrite starts the next one.
     */
    private val enableQueue = ArrayDeque<PendingEnable>()
    private var isProcessingEnable = false
    /**
     * Set before the time write is sent, so the two ways into syncDeviceTime
     * (handleDescriptorWrite and processNextEnable with an empty queue) write the time once per
     * link. closeGattInternal clears it.
     */
    private var timeSynced = false

    private var pendingDevice: BluetoothDevice? = null
    /**
     * Shared by the timeout and the failure/disconnect paths. With MAX_CONNECT_RETRY = 2, the
     * count goes 0→1→2 and the third failure reports ERROR. connect() and a successful
     * STATE_CONNECTED reset it to 0.
     */
    private var retryCount = 0
    /**
     * Raised by every startConnectInternal and closeGattInternal. A delayed connect task runs only
     * if no newer start or close happened after it was scheduled.
     */
    private var connectGeneration = 0

    /**
     * Runs CONNECT_TIMEOUT_MS after connectGatt unless STATE_CONNECTED or a teardown cancelled it.
     * It returns quietly once disconnect() or close() has cleared pendingDevice.
     */
    private val connectTimeoutRunnable = Runnable {
        val device = pendingDevice ?: return@Runnable
        if (retryCount < MAX_CONNECT_RETRY) {
            retryCount++
            postState(
                ScaleConnectionState.CONNECTING,
                "连接超时，正在重试($retryCount/$MAX_CONNECT_RETRY)"
            )
            startConnectInternal(device, RETRY_CONNECT_DELAY_MS)
        } else {
            postState(ScaleConnectionState.ERROR, "连接超时，请靠近设备后重试")
            closeGattInternal()
        }
    }

    /**
     * Gives a new device a fresh retry budget. Any earlier attempt is abandoned because
     * startConnectInternal closes the old gatt and raises the generation.
     */
    fun connect(device: BluetoothDevice) {
        pendingDevice = device
        retryCount = 0
        postState(ScaleConnectionState.CONNECTING, "正在连接 ${device.address}")
        startConnectInternal(device, FIRST_CONNECT_DELAY_MS)
    }

    /**
     * Clearing pendingDevice makes the coming STATE_DISCONNECTED callback skip retrying, and makes
     * any pending delayed connect fail its address check. The gatt is closed only when that
     * callback arrives.
     */
    fun disconnect() {
        cancelConnectTimeout()
        pendingDevice = null
        gatt?.disconnect()
    }

    /**
     * Unlike disconnect(), this releases the gatt at once. After that, no callback from it passes
     * the identity checks.
     */
    fun close() {
        cancelConnectTimeout()
        pendingDevice = null
        closeGattInternal()
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun startConnectInternal(device: BluetoothDevice, delayMs: Long) {
        // Tears down the previous attempt, then stops the global BLE scan and classic discovery
        // before the new attempt is scheduled.
        cancelConnectTimeout()
        closeGattInternal()
        BleScanner.stopGlobalScan()
        BluetoothAdapter.getDefaultAdapter()?.cancelDiscovery()

        // attempt takes the generation after closeGattInternal has already raised it. Any later
        // start or close within delayMs makes the task stale, as does a pendingDevice that is null
        // or has a different address.
        val attempt = ++connectGeneration
        mainHandler.postDelayed({
            if (attempt != connectGeneration || pendingDevice?.address != device.address) {
                return@postDelayed
            }
            // A null return reports ERROR with no retry, and gatt stays null from the earlier
            // close.
            val newGatt = openGattConnection(device)
            if (newGatt == null) {
                postState(ScaleConnectionState.ERROR, "无法发起连接，请检查蓝牙权限或重试")
                return@postDelayed
            }
            gatt = newGatt
            startConnectTimeout()
        }, delayMs)
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun openGattConnection(device: BluetoothDevice): BluetoothGatt? {
        // autoConnect false asks for a direct connection, and TRANSPORT_LE forces LE transport on
        // dual-mode devices. The callback object receives every event.
        return device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
    }

    private fun handleConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        // Ignores events from a gatt object that has already been replaced or closed.
        if (gatt != this.gatt) return
        when (newState) {
            BluetoothProfile.STATE_CONNECTING -> {
                postState(ScaleConnectionState.CONNECTING, "系统连接中 status=$status")
            }
            BluetoothProfile.STATE_CONNECTED -> {
                // A CONNECTED state with a nonzero status is handled as a failed connection.
                if (status != 0) {
                    handleConnectFailure(status)
                    return
                }
                cancelConnectTimeout()
                retryCount = 0
                postState(ScaleConnectionState.DISCOVERING, "已连接，正在发现服务")
                // High priority is requested before discovery, whose result comes back through
                // handleServicesDiscovered.
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
                gatt.discoverServices()
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                cancelConnectTimeout()
                // Retryable statuses reconnect after RETRY_CONNECT_DELAY_MS. Otherwise status 0
                // counts as a normal disconnect and any other status as ERROR. Both close the gatt
                // and reset the subscription and time-sync state.
                if (shouldRetry(status)) {
                    retryCount++
                    postState(
                        ScaleConnectionState.CONNECTING,
                        "连接失败 status=$status，正在重试($retryCount/$MAX_CONNECT_RETRY)"
                    )
                    pendingDevice?.let { startConnectInternal(it, RETRY_CONNECT_DELAY_MS) }
                    return
                }
                if (status != 0) {
                    postState(ScaleConnectionState.ERROR, "连接断开 status=$status")
                } else {
                    postState(ScaleConnectionState.DISCONNECTED, "连接已断开")
                }
                closeGattInternal()
            }
        }
    }

    private fun shouldRetry(status: Int): Boolean {
        // Retries only while a target device is set and budget is left, and only for the three
        // named statuses. For example, with retryCount at 2 even status 133 returns false.
        if (pendingDevice == null || retryCount >= MAX_CONNECT_RETRY) return false
        return status == GATT_STATUS_ERROR_133 ||
            status == GATT_STATUS_CONN_TIMEOUT ||
            status == GATT_STATUS_CONN_TERMINATE_PEER
    }

    /**
     * The retry branch needs no explicit cancel, because startConnectInternal cancels the timeout
     * and closes the gatt itself.
     */
    private fun handleConnectFailure(status: Int) {
        if (shouldRetry(status)) {
            retryCount++
            postState(
                ScaleConnectionState.CONNECTING,
                "连接失败 status=$status，正在重试($retryCount/$MAX_CONNECT_RETRY)"
            )
            pendingDevice?.let { startConnectInternal(it, RETRY_CONNECT_DELAY_MS) }
        } else {
            cancelConnectTimeout()
            postState(ScaleConnectionState.ERROR, "连接失败 status=$status")
            closeGattInternal()
        }
    }

    private fun handleServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (gatt != this.gatt) return
        if (status != BluetoothGatt.GATT_SUCCESS) {
            postState(ScaleConnectionState.ERROR, "服务发现失败: $status")
            return
        }

        // All three services are required; syncDeviceTime later looks up the time service again.
        val control = gatt.getService(OkokUuid.SERVICE_CONTROL)
        val measure = gatt.getService(OkokUuid.SERVICE_MEASURE)
        val time = gatt.getService(OkokUuid.SERVICE_TIME)

        if (control == null || measure == null || time == null) {
            postState(ScaleConnectionState.ERROR, "缺少 OKOK 必需服务")
            return
        }

        // The control characteristic uses a notification, and the two measure characteristics use
        // indications. They are written in this order, each after the previous CCCD write
        // completes.
        enableQueue.clear()
        enableQueue.add(
            PendingEnable(OkokUuid.SERVICE_CONTROL, OkokUuid.CHAR_PROCESS_DATA, indicate = false)
        )
        enableQueue.add(
            PendingEnable(OkokUuid.SERVICE_MEASURE, OkokUuid.CHAR_MEASURE_RESULT, indicate = true)
        )
        enableQueue.add(
            PendingEnable(OkokUuid.SERVICE_MEASURE, OkokUuid.CHAR_MEASURE_HISTORY, indicate = true)
        )
        processNextEnable(gatt)
    }

    private fun handleDescriptorWrite(gatt: BluetoothGatt, status: Int) {
        if (gatt != this.gatt) return
        // Cleared first, so processNextEnable may start the next write.
        isProcessingEnable = false
        if (status != BluetoothGatt.GATT_SUCCESS) {
            postState(ScaleConnectionState.ERROR, "订阅特征失败: $status")
            enableQueue.clear()
            return
        }
        // Once the last CCCD write succeeds, the time write follows.
        if (enableQueue.isEmpty()) {
            syncDeviceTime(gatt)
            return
        }
        processNextEnable(gatt)
    }

    private fun processNextEnable(gatt: BluetoothGatt) {
        // A write already in flight means handleDescriptorWrite will continue the queue when it
        // completes.
        if (isProcessingEnable) return
        if (enableQueue.isEmpty()) {
            if (!timeSynced) syncDeviceTime(gatt)
            return
        }

        // Any lookup or write failure below clears the queue and reports ERROR. No descriptor
        // callback follows, so neither later subscriptions nor the time sync happen on this link.
        val pending = enableQueue.removeFirst()
        val service = gatt.getService(pending.serviceUuid)
            ?: run {
                postState(ScaleConnectionState.ERROR, "未找到特征 ${pending.charUuid}")
                enableQueue.clear()
                return
            }
        val characteristic = service.getCharacteristic(pending.charUuid)
            ?: run {
                postState(ScaleConnectionState.ERROR, "未找到特征 ${pending.charUuid}")
                enableQueue.clear()
                return
            }

        // This enables local delivery of the characteristic's updates, and the CCCD write below
        // asks the scale to send them.
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            postState(ScaleConnectionState.ERROR, "启用通知失败 ${pending.charUuid}")
            enableQueue.clear()
            return
        }

        val descriptor = characteristic.getDescriptor(OkokUuid.CCCD)
            ?: run {
                postState(ScaleConnectionState.ERROR, "未找到 CCCD ${pending.charUuid}")
                enableQueue.clear()
                return
            }

        val value = if (pending.indicate) {
            BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
        } else {
            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        }
        // Set before the write so that a failed call can reset it.
        isProcessingEnable = true
        // On API 33 and later writeDescriptor returns a status code; earlier versions return a
        // boolean and take the value from the descriptor.
        val writeOk = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeDescriptor(descriptor, value) == BluetoothGatt.GATT_SUCCESS
        } else {
            @Suppress("DEPRECATION")
            descriptor.value = value
            @Suppress("DEPRECATION")
            gatt.writeDescriptor(descriptor)
        }
        if (!writeOk) {
            isProcessingEnable = false
            postState(ScaleConnectionState.ERROR, "写入 CCCD 失败 ${pending.charUuid}")
            enableQueue.clear()
        }
    }

    private fun syncDeviceTime(gatt: BluetoothGatt) {
        if (timeSynced) return
        timeSynced = true
        postState(ScaleConnectionState.SYNCING_TIME, "正在同步设备时间")

        val timeService = gatt.getService(OkokUuid.SERVICE_TIME)
        val timeChar = timeService?.getCharacteristic(OkokUuid.CHAR_CURRENT_TIME)
        if (timeChar == null) {
            postState(ScaleConnectionState.ERROR, "未找到时间特征")
            return
        }

        // Current wall-clock time in whole seconds since the Unix epoch.
        val epochSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        val payload = buildUtcTimePayload(epochSeconds)
        val writeOk = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeCharacteristic(timeChar, payload, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) ==
                BluetoothGatt.GATT_SUCCESS
        } else {
            @Suppress("DEPRECATION")
            timeChar.value = payload
            @Suppress("DEPRECATION")
            gatt.writeCharacteristic(timeChar)
        }
        // Only a failed start is reported here. A successful write arrives later through
        // onCharacteristicWrite, which posts READY.
        if (!writeOk) {
            postState(ScaleConnectionState.ERROR, "写入时间失败")
        }
    }

    private fun closeGattInternal() {
        // Raising the generation invalidates any delayed connect task scheduled before this close.
        connectGeneration++
        enableQueue.clear()
        isProcessingEnable = false
        timeSynced = false
        gatt?.close()
        gatt = null
    }

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // Posting to mainHandler keeps all state changes on the main thread, in callback
            // order.
            mainHandler.post { handleConnectionStateChange(gatt, status, newState) }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            mainHandler.post { handleServicesDiscovered(gatt, status) }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            mainHandler.post { handleDescriptorWrite(gatt, status) }
        }

        // On API 33 and later the value arrives as an argument; the older override reads
        // characteristic.value. Both parse on the callback thread.
        @Suppress("OVERRIDE_DEPRECATION")
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray
        ) {
            handlePayload(value, characteristic.uuid.toString())
        }

        @Deprecated("Deprecated in API 33")
        @Suppress("DEPRECATION")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            val value = characteristic.value ?: return
            handlePayload(value, characteristic.uuid.toString())
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            mainHandler.post {
                // Only the time write ends the connection flow; its result decides between READY
                // and ERROR.
                if (characteristic.uuid != OkokUuid.CHAR_CURRENT_TIME) return@post
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    postState(ScaleConnectionState.READY, "时间同步完成，请上秤测量")
                } else {
                    postState(ScaleConnectionState.ERROR, "时间同步失败: $status")
                }
            }
        }
    }

    private fun handlePayload(value: ByteArray, source: String) {
        // Frames the parser returns null for are dropped. source is the characteristic UUID
        // string.
        val result = OkokFrameParser.parse(value, source) ?: return
        mainHandler.post { onMeasureResult(result) }
    }

    /**
     * Big-endian low 32 bits of epochSeconds, e.g. 0x01020304 gives bytes 01 02 03 04. Higher bits
     * are dropped.
     */
    private fun buildUtcTimePayload(epochSeconds: Long): ByteArray =
        byteArrayOf(
            ((epochSeconds shr 24) and 0xFF).toByte(),
            ((epochSeconds shr 16) and 0xFF).toByte(),
            ((epochSeconds shr 8) and 0xFF).toByte(),
            (epochSeconds and 0xFF).toByte()
        )

    private fun startConnectTimeout() {
        // Cancelling first means a reschedule replaces the pending timeout instead of adding a
        // second one.
        cancelConnectTimeout()
        mainHandler.postDelayed(connectTimeoutRunnable, CONNECT_TIMEOUT_MS)
    }

    private fun cancelConnectTimeout() {
        mainHandler.removeCallbacks(connectTimeoutRunnable)
    }

    private fun postState(state: ScaleConnectionState, message: String) {
        mainHandler.post { onConnectionStateChanged(state, message) }
    }

    /**
     * One CCCD subscription. indicate selects ENABLE_INDICATION_VALUE instead of
     * ENABLE_NOTIFICATION_VALUE.
     */
    private data class PendingEnable(
        val serviceUuid: UUID,
        val charUuid: UUID,
        val indicate: Boolean
    )

    companion object {
        /**
         * Allows two retries after the first attempt, giving three attempts per connect() or per
         * successful link.
         */
        private const val MAX_CONNECT_RETRY = 2
        private const val FIRST_CONNECT_DELAY_MS = 600L
        private const val RETRY_CONNECT_DELAY_MS = 800L
        private const val CONNECT_TIMEOUT_MS = 12_000L
        /**
         * Compared with the status argument of connection callbacks; only these three trigger a
         * retry.
         */
        private const val GATT_STATUS_ERROR_133 = 133
        private const val GATT_STATUS_CONN_TIMEOUT = 8
        private const val GATT_STATUS_CONN_TERMINATE_PEER = 19
    }
}
