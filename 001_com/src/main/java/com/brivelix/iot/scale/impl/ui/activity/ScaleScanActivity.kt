/*
 * Drives the scale pairing scan screen. On open it either forwards to the measure route when the
 * repository reports a bound scale, or shows the screen and runs a BLE scan. Found items are kept
 * in a map keyed by MAC and pushed to the adapter. A ten-second timeout, scan errors and
 * Bluetooth-off broadcasts switch to a fail state with a rescan button. Tapping a device shows a
 * privacy dialog, then runs a multi-bind check behind a blocking loading dialog; on approval it
 * stores the pending device in the binding session and opens the profile route.
 * checkingBoundDevice holds off rescans and resume checks until the lookup ends, and
 * freezeListUpdates stops discoveries, timeouts and Bluetooth-off handling from changing the
 * screen while a selection is in progress.
 */
package com.brivelix.iot.scale.impl.ui.activity

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.brivelix.iot.scale.impl.R
import com.brivelix.iot.scale.impl.ble.BlePermissionHelper
import com.brivelix.iot.scale.impl.ble.BleScanner
import com.brivelix.iot.scale.impl.ble.ScaleBindingSession
import com.brivelix.iot.scale.impl.data.ScaleBindingRepository
import com.brivelix.iot.scale.impl.databinding.IotScaleActDeviceScanBinding
import com.brivelix.iot.scale.impl.databinding.IotScaleDialogConnectLoadingBinding
import com.brivelix.iot.scale.impl.databinding.IotScaleDialogPrivacyAuthBinding
import com.brivelix.iot.scale.impl.ui.ScaleVoicePlayer
import com.brivelix.iot.scale.impl.ui.adapter.ScaleScanDeviceAdapter
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

class ScaleScanActivity : IotScaleRouteActivity<IotScaleActDeviceScanBinding>() {

    companion object {
        const val EXTRA_FORCE_SCAN = "extra_force_scan"

        /**
         * Weak so a destroyed activity can still be collected. It is set in onBindingCreated, and
         * onDestroy clears it only when it still points at that same instance, so a newer screen's
         * reference survives.
         */
        @Volatile
        private var activeInstance: WeakReference<ScaleScanActivity>? = null

        /**
         * Does nothing when no instance is held or the held one is already finishing or destroyed.
         */
        fun finishIfOpen() {
            val instance = activeInstance?.get()?.takeIf { !it.isFinishing && !it.isDestroyed } ?: return
            instance.finish()
        }
    }

    /**
     * Keyed by MAC, so repeated reports of one scale replace its entry instead of adding a row.
     * The linked map keeps first-seen order: reports for A, B, A leave [A, B], with A's latest
     * item.
     */
    private val deviceItems = linkedMapOf<String, BleScanner.ScaleScanItem>()
    private val scanAdapter = ScaleScanDeviceAdapter(onItemClick = { item ->
        onConnectDeviceClicked(item)
    })
    private val bindingRepository = ScaleBindingRepository()

    private var bleScanner: BleScanner? = null
    /**
     * Starts true so that rescan clicks and the resume Bluetooth check do nothing until the
     * bound-scale lookup has decided whether this screen stays.
     */
    private var checkingBoundDevice: Boolean = true
    /**
     * Blocks a second device tap while a multi-bind check is running.
     */
    private var bindCheckInFlight: Boolean = false
    private var freezeListUpdates: Boolean = false
    private var bluetoothStateReceiverRegistered: Boolean = false
    private var loadingDialog: Dialog? = null
    private var privacyDialog: Dialog? = null
    private var playedBindFoundVoice: Boolean = false
    private val mainHandler = Handler(Looper.getMainLooper())
    private var scanTimeoutRunnable: Runnable? = null

    override fun inflateBinding(layoutInflater: LayoutInflater): IotScaleActDeviceScanBinding =
        IotScaleActDeviceScanBinding.inflate(layoutInflater)

    override fun onBindingCreated(binding: IotScaleActDeviceScanBinding, savedInstanceState: Bundle?) {
        activeInstance = WeakReference(this)
        setToolbarTitle(R.string.iot_connect_prep_nav_title)
        // Hidden until it is known that the screen stays, so the scan UI does not flash before a
        // redirect to measuring.
        binding.root.visibility = View.INVISIBLE
        binding.rvDevices.layoutManager = LinearLayoutManager(this)
        binding.rvDevices.adapter = scanAdapter

        binding.btnRescanPrimary.setOnClickListener {
            if (checkingBoundDevice) return@setOnClickListener
            freezeListUpdates = false
            playedBindFoundVoice = false
            // The list and the voice flag are reset so that the rescan starts empty and the found
            // cue can play once more.
            deviceItems.clear()
            scanAdapter.submitList(emptyList())
            if (!BlePermissionHelper.isBluetoothEnabled(this)) {
                onBluetoothTurnedOff()
                return@setOnClickListener
            }
            startScanInternal()
        }

        redirectBoundDeviceOrStartScan()
    }

    // Goes straight to measuring when a scale is already bound, unless a scan is forced.
    private fun redirectBoundDeviceOrStartScan() {
        // A forced scan skips the bound-scale lookup entirely.
        val forceScan = intent.getBooleanExtra(EXTRA_FORCE_SCAN, false)

        if (forceScan) {
            checkingBoundDevice = false
            startInitialScan()
            return
        }

        lifecycleScope.launch {
            val bound = bindingRepository.hasBoundScale()

            // Cleared before the alive check, so the flag is false even when the coroutine ends on
            // a dead screen.
            checkingBoundDevice = false

            // The suspend call can return after the activity has finished, and navigating or
            // touching views then would act on a closed screen.
            if (!isActivityAlive()) return@launch

            if (bound) {
                navigate("/iot_scale/measure")
                finish()
                return@launch
            }

            startInitialScan()
        }
    }

    private fun startInitialScan() {
        binding.root.visibility = View.VISIBLE
        // Without scan readiness the user is sent to the permission prep route instead. The
        // receiver is registered only on this path, not on rescans.
        if (!BlePermissionHelper.isReadyForScan(this)) {
            navigate("/iot_scale/permission_prep")
            finish()
            return
        }
        startScanInternal()
        registerBluetoothStateReceiver()
    }

    override fun onResume() {
        super.onResume()
        // Skipped while the lookup is pending. Otherwise this catches Bluetooth having been
        // switched off while the screen was not in front.
        if (checkingBoundDevice) return
        if (!BlePermissionHelper.isBluetoothEnabled(this)) {
            onBluetoothTurnedOff()
        }
    }

    override fun onDestroy() {
        // Both dialogs, the voice and the scanner with its pending timeout are all stopped before
        // super.onDestroy. stopScanInternal still touches binding views.
        unregisterBluetoothStateReceiver()
        if (activeInstance?.get() === this) {
            activeInstance = null
        }
        dismissConnectLoadingDialog()
        privacyDialog?.dismiss()
        privacyDialog = null
        ScaleVoicePlayer.stop()
        stopScanInternal()
        super.onDestroy()
    }

    private fun startScanInternal() {
        // Any earlier scanner and timeout are stopped first, so only one scanner and one pending
        // timeout exist. Each scan gets a fresh BleScanner.
        cancelScanTimeout()
        stopBleScanOnly()
        freezeListUpdates = false
        showScanningState()
        ScaleVoicePlayer.play(this, ScaleVoicePlayer.Cue.BIND_SCANNING)
        bleScanner = BleScanner(
            onDeviceFound = ::onDeviceDiscovered,
            onScanFailed = ::onScanFailed
        ).also { it.startScan() }
        scheduleScanTimeout()
    }

    private fun onScanFailed(errorCode: Int) {
        stopBleScanOnly()
        // With devices already listed, a scan error keeps the list, toasts the error code and
        // offers rescan. The fail screen is shown only when nothing was found.
        if (deviceItems.isNotEmpty()) {
            binding.viewScanRipple.stopAnimation()
            binding.btnRescanPrimary.visibility = View.VISIBLE
            Toast.makeText(
                this,
                getString(R.string.iot_scan_failed_code_toast, errorCode),
                Toast.LENGTH_SHORT,
            ).show()
            return
        }
        if (!BlePermissionHelper.isBluetoothEnabled(this)) {
            onBluetoothTurnedOff()
            return
        }
        showFailState()
    }

    private fun onDeviceDiscovered(item: BleScanner.ScaleScanItem) {
        // Dropped while a selection is frozen, so the list does not change under the privacy or
        // loading dialog.
        if (!isActivityAlive() || freezeListUpdates) return
        val isNewDevice = !deviceItems.containsKey(item.device.mac)
        deviceItems[item.device.mac] = item
        // Any report cancels the timeout, so once something has been seen the scan keeps running
        // until it is stopped by other means.
        cancelScanTimeout()
        binding.tvDiscoveredTitle.visibility = View.VISIBLE
        binding.rvDevices.visibility = View.VISIBLE
        // The adapter only gets a new list when the MAC is new. An updated item for a known MAC is
        // stored but is shown only with the next new device's submission.
        if (isNewDevice) {
            scanAdapter.submitList(deviceItems.values.toList())
            if (!playedBindFoundVoice) {
                playedBindFoundVoice = true
                ScaleVoicePlayer.play(this, ScaleVoicePlayer.Cue.BIND_FOUND)
            }
        }
    }

    private fun onConnectDeviceClicked(item: BleScanner.ScaleScanItem) {
        if (!isActivityAlive() || bindCheckInFlight) return
        // The freeze stays on if the user agrees and is lifted by the dialog's dismiss listener
        // only on cancel.
        freezeListUpdates = true
        showPrivacyAuthDialog(item)
    }

    private fun showScanningState() {
        // Resets the fail texts to their defaults, because the Bluetooth-off fail state overwrites
        // them.
        binding.layoutScanFailed.viewScanFailRipple.stopAnimation()
        binding.layoutScanFailed.tvFailStatus.setText(R.string.iot_scan_fail_title)
        binding.layoutScanFailed.tvFailHint.setText(R.string.iot_scan_fail_hint)
        binding.tvScanStatus.setText(R.string.iot_scan_status_scanning)
        binding.layoutScanHeroScanning.visibility = View.VISIBLE
        binding.layoutScanFailed.root.visibility = View.GONE
        binding.layoutScanning.visibility = View.VISIBLE
        binding.btnRescanPrimary.visibility = View.GONE
        // The list stays visible only when items survive, for example after a failure that kept
        // the found devices.
        binding.tvDiscoveredTitle.visibility = if (deviceItems.isEmpty()) View.GONE else View.VISIBLE
        binding.rvDevices.visibility = if (deviceItems.isEmpty()) View.GONE else View.VISIBLE
        binding.layoutScanFailed.viewScanFailRipple.stopAnimation()
        binding.viewScanRipple.startAnimation()
    }

    /**
     * The defaults give the generic failure. The Bluetooth-off path passes its own texts and mutes
     * the fail voice.
     */
    private fun showFailState(
        titleRes: Int = R.string.iot_scan_fail_title,
        hintRes: Int = R.string.iot_scan_fail_hint,
        playFailVoice: Boolean = true,
    ) {
        if (!isActivityAlive()) return
        if (playFailVoice) {
            ScaleVoicePlayer.play(this, ScaleVoicePlayer.Cue.BIND_FAIL)
        }
        stopBleScanOnly()
        binding.viewScanRipple.stopAnimation()
        binding.layoutScanHeroScanning.visibility = View.GONE
        binding.layoutScanning.visibility = View.GONE
        binding.layoutScanFailed.root.visibility = View.VISIBLE
        binding.layoutScanFailed.tvFailStatus.setText(titleRes)
        binding.layoutScanFailed.tvFailHint.setText(hintRes)
        binding.btnRescanPrimary.visibility = View.VISIBLE
        binding.tvDiscoveredTitle.visibility = View.GONE
        binding.rvDevices.visibility = View.GONE
        // Started on a later pass of the main message queue, after the layout is made visible. The
        // activity may be gone by then, hence the check.
        binding.layoutScanFailed.root.post {
            if (!isActivityAlive()) return@post
            binding.layoutScanFailed.viewScanFailRipple.prepareAndStartAnimation()
        }
    }

    private fun showPrivacyAuthDialog(item: BleScanner.ScaleScanItem) {
        if (privacyDialog?.isShowing == true) return
        // Tells agree apart from cancel, because the dismiss listener runs in both cases.
        var confirmed = false

        val dialogBinding = IotScaleDialogPrivacyAuthBinding.inflate(layoutInflater)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogBinding.root)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnDismissListener {
            // The identity check keeps a newer dialog's reference from being cleared by an older
            // dialog's dismissal.
            if (privacyDialog === dialog) privacyDialog = null
            if (!confirmed) {
                freezeListUpdates = false
            }
        }
        dialogBinding.btnCancel.setOnClickListener { dialog.dismiss() }
        dialogBinding.btnAgree.setOnClickListener {
            confirmed = true
            dialog.dismiss()
            // Runs after dismissal with confirmed already true, so the list stays frozen through
            // the check.
            checkMultiBindBeforeProfile(item)
        }
        privacyDialog = dialog
        dialog.show()

        // The window is sized and dimmed only after show, with a transparent background so the
        // layout's own shape shows.
        dialog.window?.let { window ->
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0.6f)
            window.decorView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        }
    }

    private fun checkMultiBindBeforeProfile(item: BleScanner.ScaleScanItem) {
        bindCheckInFlight = true
        showConnectLoadingDialog()
        lifecycleScope.launch {
            // runCatching turns any thrown error into a failure result. The loading dialog and the
            // in-flight flag are cleared before the alive check, so they reset whatever the
            // outcome.
            val result = runCatching { bindingRepository.checkMultiBind(item.device) }
            dismissConnectLoadingDialog()
            bindCheckInFlight = false

            if (!isActivityAlive()) return@launch

            // A failed check unfreezes the list and toasts the error's message, or the generic
            // text when it is null or blank.
            result.onFailure { error ->
                freezeListUpdates = false
                Toast.makeText(
                    this@ScaleScanActivity,
                    error.message?.takeIf { it.isNotBlank() }
                        ?: getString(R.string.iot_bind_failed_toast),
                    Toast.LENGTH_SHORT,
                ).show()
            }

            // A refusal unfreezes the list and shows reasonText, with the same fallback as a
            // failure.
            result.onSuccess { multiBind ->
                if (!multiBind.allowBind) {
                    freezeListUpdates = false
                    Toast.makeText(
                        this@ScaleScanActivity,
                        multiBind.reasonText?.takeIf { it.isNotBlank() }
                            ?: getString(R.string.iot_bind_failed_toast),
                        Toast.LENGTH_SHORT,
                    ).show()
                    return@onSuccess
                }

                // The session is marked and given the pending device before navigation, for the
                // profile route to use. The freeze stays on until finish.
                ScaleBindingSession.markBindFlowStarted()
                ScaleBindingSession.setPending(device = item.device, bluetoothDevice = item.bluetoothDevice)
                stopScanInternal()
                navigate("/iot_scale/user_profile")
                finish()
            }
        }
    }

    private fun showConnectLoadingDialog() {
        // Any earlier loading dialog is dismissed first, so only one exists at a time.
        dismissConnectLoadingDialog()
        if (!isActivityAlive()) return
        val dialogBinding = IotScaleDialogConnectLoadingBinding.inflate(layoutInflater)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogBinding.root)
        // It cannot be cancelled by the user, so only dismissConnectLoadingDialog closes it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnDismissListener {
            dialogBinding.ivConnectRingProgress.cancelAnimation()
            if (loadingDialog === dialog) {
                loadingDialog = null
            }
        }
        dialogBinding.ivConnectRingProgress.playAnimation()
        loadingDialog = dialog
        dialog.show()
        dialog.window?.let { window ->
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0.6f)
            window.decorView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        }
    }

    private fun dismissConnectLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun onBluetoothTurnedOff() {
        // Ignored while a selection is frozen, so switching Bluetooth off during a dialog or check
        // does not swap the screen underneath it.
        if (!isActivityAlive() || freezeListUpdates) return
        stopBleScanOnly()
        Toast.makeText(this, R.string.iot_scan_bluetooth_off_toast, Toast.LENGTH_SHORT).show()
        showFailState(
            titleRes = R.string.iot_scan_fail_bluetooth_off_title,
            hintRes = R.string.iot_scan_fail_bluetooth_off_hint,
            playFailVoice = false,
        )
    }

    private fun registerBluetoothStateReceiver() {
        // The flag keeps this to a single registration.
        if (bluetoothStateReceiverRegistered) return
        ContextCompat.registerReceiver(
            this,
            bluetoothStateReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        bluetoothStateReceiverRegistered = true
    }

    private fun unregisterBluetoothStateReceiver() {
        if (!bluetoothStateReceiverRegistered) return
        // Any exception from unregistering is swallowed, and the flag is reset either way.
        runCatching {
            unregisterReceiver(bluetoothStateReceiver)
        }
        bluetoothStateReceiverRegistered = false
    }

    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != BluetoothAdapter.ACTION_STATE_CHANGED) return
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            // Only STATE_OFF acts here. Turning Bluetooth back on does not restart scanning; the
            // user has to press rescan.
            if (state == BluetoothAdapter.STATE_OFF) {
                onBluetoothTurnedOff()
            }
        }
    }

    private fun scheduleScanTimeout() {
        cancelScanTimeout()
        // The check runs ten seconds after the scan starts. It leads to the fail screen only when
        // no device was found and no selection is frozen.
        scanTimeoutRunnable = Runnable {
            if (isFinishing || isDestroyed) return@Runnable
            if (freezeListUpdates) return@Runnable
            if (deviceItems.isEmpty()) {
                showFailState()
            }
        }.also { mainHandler.postDelayed(it, SCAN_TIMEOUT_MS) }
    }

    private fun cancelScanTimeout() {
        scanTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        scanTimeoutRunnable = null
    }

    /**
     * Unlike stopBleScanOnly, this also stops both ripple animations.
     */
    private fun stopScanInternal() {
        stopBleScanOnly()
        binding.viewScanRipple.stopAnimation()
        binding.layoutScanFailed.viewScanFailRipple.stopAnimation()
    }

    private fun stopBleScanOnly() {
        // Stops the scanner and the timeout but leaves the screen and its animations as they are.
        cancelScanTimeout()
        bleScanner?.stopScan()
        bleScanner = null
    }

}

private const val SCAN_TIMEOUT_MS = 10_000L
