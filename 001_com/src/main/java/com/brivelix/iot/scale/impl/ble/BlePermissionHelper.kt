/*
 * Decides whether a BLE scan can start by checking runtime permissions, the Bluetooth adapter and,
 * below API 31, the location service. isReadyForScan chains those checks, and the other methods
 * can be called on their own to find out which condition failed. Each call reads system state
 * afresh, and nothing is kept between calls.
 */
package com.brivelix.iot.scale.impl.ble

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build

import androidx.core.content.ContextCompat

/**
 * Android 12（API 31）起需要 BLUETOOTH_SCAN / BLUETOOTH_CONNECT，之前的版本需要精确定位权限及定位服务。
 */
object BlePermissionHelper {

    fun requiredPermissions(): Array<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    fun isGranted(context: Context): Boolean {
        return requiredPermissions().all { permission ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun isBluetoothEnabled(context: Context): Boolean {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        // Falls back to the default adapter when the system service is missing or is not a
        // BluetoothManager. Having no adapter at all counts as disabled.
        val adapter = bluetoothManager?.adapter ?: BluetoothAdapter.getDefaultAdapter()
        return adapter?.isEnabled == true
    }

    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return true
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun shouldRequireLocationService(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
    }

    fun isReadyForScan(context: Context): Boolean {
        return isGranted(context) &&
            isBluetoothEnabled(context) &&
            (!shouldRequireLocationService() || isLocationEnabled(context))
    }
}
