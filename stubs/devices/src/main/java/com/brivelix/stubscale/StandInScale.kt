// Stand-in for an OKOK (Chipsea) Bluetooth body-fat scale, the device the iot.scale pages bind and weigh with. It
// plays one scale through Robolectric's Bluetooth shadows: adverts with the Chipsea manufacturer id 0xF0FF (the
// broadcast weight frame C0 … for a broadcast-only scale, a 0x10 advert for a connectable one), and for a connectable
// scale the GATT services FFF0/181B/1805 with their notifications, CCCDs and the time write on 2A08. The weight and
// the resistance come from the run; the impedance field carries the encoded value 6·R + 1000 + 4·W.
// It runs on Robolectric's shadows: the start command puts it on the phone (YueHostDevices), and the app's tests use it.
package com.brivelix.stubscale

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import java.util.UUID
import kotlin.math.roundToInt
import org.robolectric.Shadows.shadowOf

class StandInScale(
    val mac: String,
    val broadcastOnly: Boolean,
    private val name: String = "OKOK Scale",
) {
    private val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    val device: BluetoothDevice = adapter.getRemoteDevice(mac)
    private var gatt: BluetoothGatt? = null
    private var appCallback: BluetoothGattCallback? = null

    /** Epoch seconds the phone wrote to the time characteristic (2A08), in order. */
    val timeWrites = mutableListOf<Long>()

    /** Whether the phone has connected, subscribed and written the time, so frames reach it. */
    val ready: Boolean get() = timeWrites.isNotEmpty()

    /** Switches the phone's Bluetooth on and answers GATT connections to this scale. */
    fun powerOn() {
        shadowOf(adapter).setEnabled(true)
        if (!broadcastOnly) shadowOf(device).setGattConnectionInterceptor { answerConnection(it) }
    }

    /** One advert while idle: what a scan in the bind flow sees. */
    fun advertise() = deliver(if (broadcastOnly) broadcastAdvert(0.0, 0, locked = false) else connectableAdvert())

    /** Advertises once a second from now on, as a powered scale does while idle: every scan that runs sees it. */
    fun keepAdvertising() {
        val main = Handler(Looper.getMainLooper())
        main.post(object : Runnable {
            override fun run() {
                advertise()
                main.postDelayed(this, 1000)
            }
        })
    }

    /**
     * Someone steps on: a few live samples, then the locked reading of [weightKg] with [resistanceOhm] (0: no
     * contact with the electrodes), over adverts or GATT notifications as this scale does it.
     */
    fun stepOn(weightKg: Double, resistanceOhm: Int) {
        val impedance = if (resistanceOhm > 0) encodeImpedance(resistanceOhm, weightKg) else 0
        listOf(weightKg * 0.5, weightKg * 0.9).forEach { send(it, 0, locked = false) }
        send(weightKg, impedance, locked = true)
    }

    private fun send(weightKg: Double, impedance: Int, locked: Boolean) {
        if (broadcastOnly) {
            deliver(broadcastAdvert(weightKg, impedance, locked))
        } else {
            val gatt = checkNotNull(gatt) { "The phone is not connected to the scale." }
            val characteristic = gatt.getService(SERVICE_CONTROL).getCharacteristic(CHAR_PROCESS_DATA)
            checkNotNull(appCallback).onCharacteristicChanged(gatt, characteristic, weightFrame(weightKg, impedance, locked))
        }
    }

    private fun deliver(scanRecordBytes: ByteArray) {
        val result = ScanResult(device, ScanRecord.parseFromBytes(scanRecordBytes), -55, System.nanoTime())
        val scanner = adapter.bluetoothLeScanner ?: return
        shadowOf(scanner).scanCallbacks.toList().forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    private fun answerConnection(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        val notifying = listOf(
            characteristic(CHAR_PROCESS_DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY),
            characteristic(CHAR_MEASURE_RESULT, BluetoothGattCharacteristic.PROPERTY_INDICATE),
            characteristic(CHAR_MEASURE_HISTORY, BluetoothGattCharacteristic.PROPERTY_INDICATE),
        )
        val time = BluetoothGattCharacteristic(
            CHAR_CURRENT_TIME,
            BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE,
        )
        shadow.addDiscoverableService(service(SERVICE_CONTROL, notifying[0]))
        shadow.addDiscoverableService(service(SERVICE_MEASURE, notifying[1], notifying[2]))
        shadow.addDiscoverableService(service(SERVICE_TIME, time))
        notifying.forEach(shadow::allowCharacteristicNotification)
        val phone = shadow.gattCallback
        appCallback = phone
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) =
                phone.onConnectionStateChange(g, status, newState)

            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = phone.onServicesDiscovered(g, status)

            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) =
                phone.onDescriptorWrite(g, d, status)

            @Suppress("DEPRECATION")
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                val v = c.value
                if (c.uuid == CHAR_CURRENT_TIME && v.size == 4) {
                    timeWrites += v.fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xFF) }
                }
                phone.onCharacteristicWrite(g, c, status)
            }
        })
        this.gatt = gatt
        Handler(Looper.getMainLooper()).post { shadow.notifyConnection(mac) }
    }

    private fun characteristic(uuid: UUID, property: Int) =
        BluetoothGattCharacteristic(uuid, property, BluetoothGattCharacteristic.PERMISSION_READ).apply {
            addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
        }

    private fun service(uuid: UUID, vararg characteristics: BluetoothGattCharacteristic) =
        BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { characteristics.forEach(::addCharacteristic) }

    /** Name (AD 0x09), service FFF0 (AD 0x03) and manufacturer data F0FF: 10 00 weight(LE, 0). */
    private fun connectableAdvert(): ByteArray {
        val nameBytes = name.toByteArray()
        return byteArrayOf((nameBytes.size + 1).toByte(), 0x09) + nameBytes +
            byteArrayOf(0x03, 0x03, 0xF0.toByte(), 0xFF.toByte()) +
            byteArrayOf(0x07, 0xFF.toByte(), 0xFF.toByte(), 0xF0.toByte(), 0x10, 0x00, 0x00, 0x00)
    }

    companion object {
        private fun uuid16(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
        private val SERVICE_CONTROL = uuid16("fff0")
        private val CHAR_PROCESS_DATA = uuid16("fff1")
        private val SERVICE_MEASURE = uuid16("181b")
        private val CHAR_MEASURE_RESULT = uuid16("2a9c")
        private val CHAR_MEASURE_HISTORY = uuid16("fa9c")
        private val SERVICE_TIME = uuid16("1805")
        private val CHAR_CURRENT_TIME = uuid16("2a08")
        private val CCCD = uuid16("2902")

        /** The impedance a scale reports for [resistanceOhm] at [weightKg]: 6·R + 1000 + 4·W. */
        fun encodeImpedance(resistanceOhm: Int, weightKg: Double): Int = 6 * resistanceOhm + 1000 + (4 * weightKg).roundToInt()

        /** Full advert: AD FF, company F0FF, C0 00 weight(BE, 0.1 kg) resistance(BE) impedance(BE) flags(bit 0 locked). */
        fun broadcastAdvert(weightKg: Double, impedance: Int, locked: Boolean): ByteArray {
            val w = (weightKg * 10).roundToInt()
            val r = if (impedance > 0) (impedance - 1000 - (0.4 * w).roundToInt()) / 6 else 0
            return byteArrayOf(
                0x0C, 0xFF.toByte(), 0xFF.toByte(), 0xF0.toByte(), 0xC0.toByte(), 0x00,
                (w shr 8).toByte(), w.toByte(), (r shr 8).toByte(), r.toByte(),
                (impedance shr 8).toByte(), impedance.toByte(), if (locked) 0x01 else 0x00,
            )
        }

        /** GATT frame: C0 flags(bit 0 locked, 0x40 impedance measuring) time(u32 BE) weight(LE, 0.01 kg) impedance(LE). */
        fun weightFrame(weightKg: Double, impedance: Int, locked: Boolean): ByteArray {
            val w = (weightKg * 100).roundToInt()
            val seconds = System.currentTimeMillis() / 1000
            return byteArrayOf(
                0xC0.toByte(), if (locked) 0x01 else 0x40,
                (seconds shr 24).toByte(), (seconds shr 16).toByte(), (seconds shr 8).toByte(), seconds.toByte(),
                w.toByte(), (w shr 8).toByte(), impedance.toByte(), (impedance shr 8).toByte(),
            )
        }
    }
}
