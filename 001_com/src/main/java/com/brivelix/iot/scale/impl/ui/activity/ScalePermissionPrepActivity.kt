/*
 * Shows a four-row checklist of what a Bluetooth scale scan needs (location permission, location
 * service, Bluetooth permissions, Bluetooth switched on) and lets the user fix each item from its
 * row. Every row's state comes from BlePermissionHelper queries that refreshPermissionUi repeats
 * on create, on every resume and after each permission result, so the list follows changes made in
 * system settings. The start button runs the same checks in a fixed order and only moves on to the
 * scan route once all of them pass.
 */
package com.brivelix.iot.scale.impl.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager

import com.brivelix.iot.scale.impl.R
import com.brivelix.iot.scale.impl.ble.BlePermissionHelper
import com.brivelix.iot.scale.impl.databinding.IotScaleActPermissionPrepBinding
import com.brivelix.iot.scale.impl.ui.adapter.ScalePermissionRow
import com.brivelix.iot.scale.impl.ui.adapter.ScalePermissionRowAdapter

class ScalePermissionPrepActivity : IotScaleRouteActivity<IotScaleActPermissionPrepBinding>() {

    /**
     * One adapter instance for the screen's lifetime; refreshPermissionUi replaces its whole list
     * on each call rather than updating single rows.
     */
    private val permissionAdapter = ScalePermissionRowAdapter()

    /**
     * Registered as a field initializer because AndroidX only allows result launchers to be
     * registered before the activity reaches STARTED; registering later, for example in a click
     * handler, throws.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) {
        // The returned grant map is ignored and the helper is queried again, so the rows and the
        // toast reflect the real combined state even when only some permissions were granted.
        refreshPermissionUi()
        Toast.makeText(
            this,
            if (BlePermissionHelper.isGranted(this)) R.string.iot_permission_granted_toast else R.string.iot_permission_denied_toast,
            Toast.LENGTH_SHORT,
        ).show()
    }

    override fun inflateBinding(layoutInflater: LayoutInflater): IotScaleActPermissionPrepBinding {
        return IotScaleActPermissionPrepBinding.inflate(layoutInflater)
    }

    override fun onBindingCreated(binding: IotScaleActPermissionPrepBinding, savedInstanceState: Bundle?) {
        setToolbarTitle(R.string.iot_permission_prep_title)
        binding.rvPermissions.layoutManager = LinearLayoutManager(this)
        binding.rvPermissions.adapter = permissionAdapter

        // Draws the initial state before the user has interacted with anything.
        refreshPermissionUi()

        binding.btnStartScan.setOnClickListener {
            if (ensureReadyForScan()) {
                navigate("/iot_scale/scan")
                // Finishing here keeps this screen off the back stack, so backing out of the scan
                // screen does not land on the checklist again.
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Settings screens are opened with plain startActivity and return no result, so resuming
        // is the only point where a change the user made there shows up.
        refreshPermissionUi()
    }

    private fun refreshPermissionUi() {
        val permissionsGranted = BlePermissionHelper.isGranted(this)
        val btEnabled = BlePermissionHelper.isBluetoothEnabled(this)
        val locationServiceEnabled = BlePermissionHelper.isLocationEnabled(this)
        val needLocationService = BlePermissionHelper.shouldRequireLocationService()

        permissionAdapter.submitList(
            listOf(
                ScalePermissionRow(
                    title = getString(R.string.iot_permission_location_title),
                    subtitle = getString(R.string.iot_permission_location_subtitle),
                    iconBgRes = R.drawable.iot_scale_bg_perm_icon_location,
                    iconRes = R.drawable.iot_scale_ic_perm_location,
                    ready = permissionsGranted || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S,
                    showAction = !permissionsGranted && Build.VERSION.SDK_INT < Build.VERSION_CODES.S,
                    onAction = { requestBlePermissions() },
                ),
                ScalePermissionRow(
                    title = getString(R.string.iot_permission_location_service_title),
                    subtitle = getString(R.string.iot_permission_location_service_subtitle),
                    iconBgRes = R.drawable.iot_scale_bg_perm_icon_location_svc,
                    iconRes = R.drawable.iot_scale_ic_perm_location_service,
                    ready = !needLocationService || locationServiceEnabled,
                    showAction = needLocationService && !locationServiceEnabled,
                    onAction = { openLocationSettings() },
                ),
                ScalePermissionRow(
                    title = getString(R.string.iot_permission_bluetooth_title),
                    subtitle = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        getString(R.string.iot_permission_bluetooth_subtitle_s)
                    } else {
                        getString(R.string.iot_permission_bluetooth_subtitle_legacy)
                    },
                    iconBgRes = R.drawable.iot_scale_bg_perm_icon_bluetooth,
                    iconRes = R.drawable.iot_scale_ic_perm_bluetooth,
                    ready = permissionsGranted,
                    showAction = !permissionsGranted,
                    onAction = { requestBlePermissions() },
                ),
                ScalePermissionRow(
                    title = getString(R.string.iot_permission_mac_title),
                    subtitle = getString(R.string.iot_permission_mac_subtitle),
                    iconBgRes = R.drawable.iot_scale_bg_perm_icon_bluetooth,
                    iconRes = R.drawable.iot_scale_ic_perm_mac,
                    ready = permissionsGranted && btEnabled,
                    showAction = !permissionsGranted || !btEnabled,
                    onAction = {
                        if (!permissionsGranted) {
                            requestBlePermissions()
                        } else {
                            openBluetoothSettings()
                        }
                    },
                ),
            ),
        )
    }

    private fun requestBlePermissions() {
        // The permission list comes from the helper; the outcome arrives in the launcher callback
        // declared on the field.
        permissionLauncher.launch(BlePermissionHelper.requiredPermissions())
    }

    private fun openLocationSettings() {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    private fun openBluetoothSettings() {
        startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
    }

    /**
     * Checks permissions, then the location service, then Bluetooth, and stops at the first
     * failure so each tap raises only one prompt; for example, with permissions granted and
     * location off, it shows the location toast, opens location settings and returns false without
     * checking Bluetooth.
     */
    private fun ensureReadyForScan(): Boolean {
        if (!BlePermissionHelper.isGranted(this)) {
            Toast.makeText(
                this,
                R.string.iot_permission_request_permission_toast,
                Toast.LENGTH_SHORT,
            ).show()
            requestBlePermissions()
            return false
        }
        if (
            BlePermissionHelper.shouldRequireLocationService() &&
            !BlePermissionHelper.isLocationEnabled(this)
        ) {
            Toast.makeText(
                this,
                R.string.iot_permission_request_location_toast,
                Toast.LENGTH_SHORT,
            ).show()
            openLocationSettings()
            return false
        }
        // Checked last, so the Bluetooth settings screen opens only after the two earlier
        // conditions already pass.
        if (!BlePermissionHelper.isBluetoothEnabled(this)) {
            Toast.makeText(
                this,
                R.string.iot_permission_request_bluetooth_toast,
                Toast.LENGTH_SHORT,
            ).show()
            openBluetoothSettings()
            return false
        }
        return true
    }
}
