/*
 * Runs one weighing session against the user's bound scale and turns the locked reading into a
 * body-composition report. After a server binding sync and local profile read, it checks BLE
 * permission, location service and the Bluetooth adapter, then reads samples either from broadcast
 * advertisements or from a GATT connection, depending on the device type. Both sources go through
 * the same steps: drop stale samples, re-arm a 30-second inactivity timeout, capture a usable
 * impedance, then either stream the weight into the wait or measuring phases or lock the
 * measurement. A lock computes composition (or first asks via the impedance guide), may ask the
 * user to confirm a large weight change, uploads the result, opens the report route and finishes.
 * The lock, freshness and voice flags are shared by all these callbacks and are reset together
 * whenever a new attempt starts.
 */
package com.brivelix.iot.scale.impl.ui.activity

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import com.brivelix.aster.runtime.Aster
import com.brivelix.iot.scale.impl.R
import com.brivelix.iot.scale.impl.algorithm.ScaleBodyCompositionCalculator
import com.brivelix.iot.scale.impl.ble.BlePermissionHelper
import com.brivelix.iot.scale.impl.ble.BleScanner
import com.brivelix.iot.scale.impl.ble.BroadcastScaleScanner
import com.brivelix.iot.scale.impl.ble.OkokGattClient
import com.brivelix.iot.scale.impl.data.ScaleBindingRepository
import com.brivelix.iot.scale.impl.data.ScaleMeasurementRepository
import com.brivelix.iot.scale.impl.data.local.ScaleDeviceLocalStore
import com.brivelix.iot.scale.impl.data.local.ScaleMeasurementLocalReportCache
import com.brivelix.iot.scale.impl.data.local.ScaleSettingsLocalStore
import com.brivelix.iot.scale.impl.data.local.ScaleUserProfileLocalStore
import com.brivelix.iot.scale.impl.databinding.IotScaleActWeighingBinding
import com.brivelix.iot.scale.impl.measurement.ScaleMeasurementPolicy
import com.brivelix.iot.scale.impl.model.domain.BodyCompositionResult
import com.brivelix.iot.scale.impl.model.domain.ScaleConnectionState
import com.brivelix.iot.scale.impl.model.domain.ScaleDevice
import com.brivelix.iot.scale.impl.model.domain.ScaleDeviceType
import com.brivelix.iot.scale.impl.model.domain.ScaleMeasureResult
import com.brivelix.iot.scale.impl.model.domain.ScaleMeasurementUploadParams
import com.brivelix.iot.scale.impl.model.domain.ScaleUserProfile
import com.brivelix.iot.scale.impl.model.domain.WeightUnit
import com.brivelix.iot.scale.impl.model.state.ScaleWeighingHero
import com.brivelix.iot.scale.impl.model.state.ScaleWeighingPhase
import com.brivelix.iot.scale.impl.model.state.ScaleWeighingTextKey
import com.brivelix.iot.scale.impl.model.state.ScaleWeighingUiState
import com.brivelix.iot.scale.impl.model.state.ScaleWeighingWeightDisplay
import com.brivelix.iot.scale.impl.model.state.ScaleWeighingWeightTone
import com.brivelix.iot.scale.impl.report.ScaleMeasureReportInputMapper
import com.brivelix.iot.scale.impl.ui.ScaleVoicePlayer
import com.brivelix.iot.scale.impl.ui.dialog.ScaleImpedanceGuideDialog
import com.brivelix.iot.scale.impl.ui.dialog.ScaleWeightDeltaConfirmDialog
import com.brivelix.quill.Quill

import java.lang.ref.WeakReference
import java.util.Locale

import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/**
 * Session state lives in plain mutable fields that the scanner, GATT and dialog callbacks all
 * change. beginWeighingSession and resetAfterDiscardOrRetry are the two places that put these
 * fields back to a clean start.
 */
class ScaleWeighingActivity : IotScaleRouteActivity<IotScaleActWeighingBinding>() {

    private val measurementRepository = ScaleMeasurementRepository()

    /**
     * Kept so that showBluetoothEnableDialog does not stack a second dialog, and so that onDestroy
     * can dismiss it.
     */
    private var bluetoothEnableDialog: AlertDialog? = null
    /**
     * Set when the user chooses to open Bluetooth settings; onResume checks the adapter again only
     * while this is true.
     */
    private var waitingForBluetoothEnable = false
    /**
     * Set just before the location settings page is opened, and cleared on the next onResume
     * whatever the outcome.
     */
    private var waitingForLocationEnable = false
    private var weighSessionStartedAtMs = 0L
    /**
     * Becomes true on the first accepted locked sample. After that, impedance is no longer
     * captured, later locked frames can only patch lastLockedComposition, and the timeout handler
     * does nothing.
     */
    private var measureLockHandled = false
    /**
     * Together with requireFreshWeighBeforeLock: after a discard or retry, samples are dropped
     * until a step-off or an unlocked reading is seen, so a locked reading repeated from the
     * discarded weighing does not lock again.
     */
    private var hasFreshWeighSignal = false
    private var requireFreshWeighBeforeLock = false
    /**
     * Stops a second permission request from launching while one is already on screen.
     */
    private var requestingBlePermission = false

    /**
     * Null until prepareAndStartMeasure has read it from the local store; startMeasure does
     * nothing while it is null.
     */
    private var boundDevice: ScaleDevice? = null
    /**
     * Optional device passed in through EXTRA_DEVICE; startGattConnect uses it in preference to a
     * device built from the stored MAC.
     */
    private var targetDevice: BluetoothDevice? = null
    private var gattClient: OkokGattClient? = null
    private var broadcastScanner: BroadcastScaleScanner? = null

    private val bindingRepository = ScaleBindingRepository()

    /**
     * These defaults are replaced in prepareAndStartMeasure before the first session starts.
     */
    private var userProfile: ScaleUserProfile = ScaleUserProfileLocalStore.defaultProfile()
    private var userAge: Int = 60
    private var voiceEnabled: Boolean = true

    /**
     * Mirrors the phase last passed to applyUiState; the sample handlers read it to choose between
     * streaming and ignoring.
     */
    private var uiPhase: ScaleWeighingPhase = ScaleWeighingPhase.WAIT_ON_SCALE
    /**
     * Null means the placeholder text is shown; applyUiState uses this value, so it must be set
     * before the phase changes.
     */
    private var lastWeightKg: Double? = null
    /**
     * Last impedance that passed shouldRunBodyComposition, with 0 meaning none.
     * calculateBodyComposition falls back to it and the local report reads it.
     */
    private var lastImpedanceRaw: Int = 0
    /**
     * Set once a composition exists; a tap on the content opens the local report with it.
     */
    private var lastLockedComposition: BodyCompositionResult? = null

    /** 上传成功后缓存测量记录 */
    private val reportCache = ScaleMeasurementLocalReportCache()

    /**
     * Each voice cue plays at most once per attempt; resetMeasureVoiceFlags clears all three.
     */
    private var playedElectrodeVoice = false
    private var playedMeasuringVoice = false
    private var playedCompleteVoice = false
    /**
     * Bound to the main looper, and a single runnable instance is used so that removeCallbacks
     * matches the posted one.
     */
    private val measureTimeoutHandler = Handler(Looper.getMainLooper())
    private val measureTimeoutRunnable = Runnable { handleMeasureTimeout() }

    /**
     * Registered while the activity is being constructed, as the Activity Result API requires
     * before STARTED. The guard flag is cleared first so that a later attempt can ask again.
     */
    private val blePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        requestingBlePermission = false
        if (!isActivityAlive()) return@registerForActivityResult
        if (BlePermissionHelper.isGranted(this)) {
            startMeasureIfAlive()
        } else {
            showRecoverableError(R.string.iot_permission_request_permission_toast)
        }
    }

    override fun inflateBinding(layoutInflater: LayoutInflater): IotScaleActWeighingBinding =
        IotScaleActWeighingBinding.inflate(layoutInflater)

    /**
     * Stores the weak reference that finishIfOpen uses, shows the wait phase at once, then
     * prepares the session in a coroutine because the binding sync is a suspend call.
     */
    override fun onBindingCreated(binding: IotScaleActWeighingBinding, savedInstanceState: Bundle?) {
        activeInstance = WeakReference(this)
        targetDevice = readTargetDevice()
        setToolbarTitle(R.string.scale_weighing_nav_title)
        applyUiState(ScaleWeighingPhase.WAIT_ON_SCALE)
        // Does nothing until a lock has produced a composition.
        binding.content.setOnClickListener {
            lastLockedComposition?.let(::openLocalMeasureReport)
        }
        lifecycleScope.launch {
            prepareAndStartMeasure()
        }
    }

    override fun onResume() {
        super.onResume()
        // Only reacts after the user was sent to location or Bluetooth settings. If Bluetooth is
        // still off, the dialog is shown again; if location is still off, only the toast is shown,
        // so the settings page is not reopened on every return.
        if (waitingForLocationEnable) {
            waitingForLocationEnable = false
            if (BlePermissionHelper.isLocationEnabled(this)) {
                startMeasureIfAlive()
            } else {
                showRecoverableError(R.string.iot_permission_request_location_toast)
            }
            return
        }
        if (!waitingForBluetoothEnable) return
        val adapter = bluetoothAdapter()
        if (adapter != null && adapter.isEnabled) {
            waitingForBluetoothEnable = false
            startMeasureIfAlive()
        } else {
            showBluetoothEnableDialog()
        }
    }

    /**
     * Stops any cue that is playing so it does not keep going after the screen leaves the
     * foreground.
     */
    override fun onPause() {
        ScaleVoicePlayer.stop()
        super.onPause()
    }

    override fun onDestroy() {
        // Cleared only if it still points to this instance, so a newer weighing screen that has
        // already registered is not lost.
        if (activeInstance?.get() === this) activeInstance = null
        ScaleImpedanceGuideDialog.dismiss()
        ScaleWeightDeltaConfirmDialog.dismiss()
        dismissBluetoothEnableDialog()
        ScaleVoicePlayer.stop()
        // Cancels the timeout and releases the scanner or the GATT client.
        stopInternal()
        super.onDestroy()
    }

    /**
     * The server sync comes first; if it reports no binding, or the local store then has no
     * device, the screen shows a toast and closes. The liveness check after the suspend call is
     * needed because the activity may have been closed during the network request.
     */
    private suspend fun prepareAndStartMeasure() {
        val bound = bindingRepository.syncBoundScaleFromServer()
        if (!bound) {
            showTerminalError(R.string.scale_measure_no_bound_device)
            finish()
            return
        }
        if (!isActivityAlive()) return
        val device = ScaleDeviceLocalStore.read()
        if (device == null) {
            showTerminalError(R.string.scale_measure_no_bound_device)
            finish()
            return
        }
        boundDevice = device
        userProfile = ScaleUserProfileLocalStore.read()
        // The stored age is converted with toInt, so any fractional part is dropped.
        userAge = ScaleUserProfileLocalStore.getAge().toInt()
        voiceEnabled = ScaleSettingsLocalStore.isMeasureVoiceEnabled()
        startMeasureIfAlive()
    }

    /**
     * Every re-entry point uses this guard: the permission result, onResume after settings, and
     * retry.
     */
    private fun startMeasureIfAlive() {
        if (isFinishing || isDestroyed) return
        startMeasure()
    }

    /**
     * When the environment is not ready, prepareBleEnvironmentForMeasure has already started the
     * recovery step (permission prompt, settings page or dialog), and that step later calls
     * startMeasureIfAlive again.
     */
    private fun startMeasure() {
        val device = boundDevice ?: return
        if (!prepareBleEnvironmentForMeasure()) return
        beginWeighingSession(device)
    }

    /**
     * Checks run in this order: runtime permission, location service (only where the helper says
     * it is required), adapter present, adapter enabled. Only the last check returning true starts
     * a session. With no adapter there is only a toast and no path back to a retry.
     */
    private fun prepareBleEnvironmentForMeasure(): Boolean {
        if (!BlePermissionHelper.isGranted(this)) {
            showRecoverableError(R.string.iot_permission_request_permission_toast)
            requestBlePermissionsForMeasure()
            return false
        }
        if (BlePermissionHelper.shouldRequireLocationService() &&
            !BlePermissionHelper.isLocationEnabled(this)
        ) {
            showRecoverableError(R.string.iot_permission_request_location_toast)
            waitingForLocationEnable = true
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            return false
        }
        val adapter = bluetoothAdapter()
        if (adapter == null) {
            showRecoverableError(R.string.iot_permission_request_bluetooth_toast)
            return false
        }
        if (!adapter.isEnabled) {
            showBluetoothEnableDialog()
            return false
        }
        return true
    }

    /**
     * The launcher callback clears the flag, whichever way the user answered.
     */
    private fun requestBlePermissionsForMeasure() {
        if (requestingBlePermission) return
        requestingBlePermission = true
        blePermissionLauncher.launch(BlePermissionHelper.requiredPermissions())
    }

    /**
     * Derives title, hint, weight text, colour and hero image from the phase plus lastWeightKg, so
     * the weight shown is whatever lastWeightKg holds at the moment of the call.
     */
    private fun applyUiState(phase: ScaleWeighingPhase) {
        uiPhase = phase
        val ui = ScaleWeighingUiState.from(phase, lastWeightKg)
        binding.tvStateTitle.setText(ui.title.stringResId())
        binding.tvHint.setText(ui.hint.stringResId())
        bindWeight(ui.weightDisplay, ui.weightTone.textColor())
        showHero(ui.hero)
    }

    /**
     * The value is formatted to one decimal in the default locale; for example 63.47 becomes
     * "63.5", and in a comma locale "63,5". Number and unit always share the same colour.
     */
    private fun bindWeight(display: ScaleWeighingWeightDisplay, color: Int) {
        binding.tvWeightValue.text = when (display) {
            ScaleWeighingWeightDisplay.Placeholder -> getString(R.string.scale_weighing_wait_weight)
            is ScaleWeighingWeightDisplay.Value -> formatOneDecimal(display.weightKg)
        }
        binding.tvWeightValue.setTextColor(color)
        binding.tvWeightUnit.setTextColor(color)
    }

    /**
     * Each hero image is visible only when the hero value matches it.
     */
    private fun showHero(hero: ScaleWeighingHero) {
        binding.ivWait.isVisible = hero == ScaleWeighingHero.WAIT
        binding.ivMeasuring.isVisible = hero == ScaleWeighingHero.MEASURING
        binding.ivReportGenerating.isVisible = hero == ScaleWeighingHero.REPORT_GENERATING
    }

    private fun ScaleWeighingTextKey.stringResId(): Int = when (this) {
        ScaleWeighingTextKey.WAIT_TITLE -> R.string.scale_weighing_wait_title
        ScaleWeighingTextKey.WAIT_HINT -> R.string.scale_weighing_wait_hint
        ScaleWeighingTextKey.MEASURING_TITLE -> R.string.scale_weighing_measuring_title
        ScaleWeighingTextKey.MEASURING_HINT -> R.string.scale_weighing_measuring_hint
        ScaleWeighingTextKey.COMPLETE_TITLE -> R.string.scale_weighing_complete_title
        ScaleWeighingTextKey.COMPLETE_HINT -> R.string.scale_weighing_complete_hint
    }

    /**
     * Placeholder and normal text use fixed grey and near-black colours; the complete state takes
     * the shared red colour resource.
     */
    private fun ScaleWeighingWeightTone.textColor(): Int = when (this) {
        ScaleWeighingWeightTone.PLACEHOLDER -> Color.parseColor("#A0A0A0")
        ScaleWeighingWeightTone.NORMAL -> Color.parseColor("#020202")
        ScaleWeighingWeightTone.COMPLETE -> ContextCompat.getColor(this@ScaleWeighingActivity, R.color.comm_red)
    }

    /**
     * Recoverable errors only show a toast and leave the screen open.
     */
    private fun showRecoverableError(messageResId: Int) {
        showRecoverableError(getString(messageResId))
    }

    private fun showRecoverableError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Every caller of this method calls finish right after it.
     */
    private fun showTerminalError(messageResId: Int) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show()
    }

    /**
     * Arms the timeout first, so a session that never receives a sample ends after 30 seconds.
     * Global scans and classic discovery are stopped before this session's own scan or connection;
     * Android advises cancelling discovery before connecting.
     */
    private fun beginWeighingSession(device: ScaleDevice) {
        weighSessionStartedAtMs = System.currentTimeMillis()
        refreshMeasureTimeout()
        BleScanner.stopGlobalScan()
        BroadcastScaleScanner.stopGlobalScan()
        bluetoothAdapter()?.cancelDiscovery()
        resetMeasureVoiceFlags()
        measureLockHandled = false
        hasFreshWeighSignal = false
        lastImpedanceRaw = 0
        lastLockedComposition = null
        ScaleVoicePlayer.play(this, ScaleVoicePlayer.Cue.STEP_ON, voiceEnabled)
        applyUiState(ScaleWeighingPhase.WAIT_ON_SCALE)
        // Broadcast scales are read from advertisements alone; every other type goes through a
        // GATT connection.
        if (device.type == ScaleDeviceType.BROADCAST) {
            startBroadcastListen(device.mac)
        } else {
            startGattConnect(device.mac)
        }
    }

    /**
     * Stops any GATT client and earlier scanner first, so only one source feeds the sample
     * handlers. Status text replaces the hint only while waiting, so measuring hints are not
     * overwritten; a scan failure only shows a toast with the failure code.
     */
    private fun startBroadcastListen(mac: String) {
        stopGattOnly()
        broadcastScanner?.stopScan()
        broadcastScanner = BroadcastScaleScanner(
            targetMac = mac,
            onWeightUpdate = { renderBroadcastWeight(it) },
            onStateChanged = { status ->
                if (uiPhase == ScaleWeighingPhase.WAIT_ON_SCALE) {
                    binding.tvHint.text = status
                }
            },
            onScanFailed = { code ->
                showRecoverableError(
                    getString(R.string.scale_weighing_listen_failed, code),
                )
            },
        ).also { it.startScan() }
    }

    /**
     * A new client is created after stopGattOnly has cleared the old one, for example on retry.
     * getRemoteDevice is wrapped because Android throws on a malformed MAC. If no device can be
     * obtained there is only a toast, and the timeout armed earlier still closes the screen after
     * 30 seconds.
     */
    private fun startGattConnect(mac: String) {
        stopBroadcastOnly()
        if (gattClient == null) {
            gattClient = OkokGattClient(
                context = this,
                onConnectionStateChanged = { state, message -> onConnectionStateChanged(state, message) },
                onMeasureResult = { result -> renderMeasureResult(result) },
            )
        }
        val device = targetDevice ?: run {
            val fallback = runCatching { bluetoothAdapter()?.getRemoteDevice(mac) }.getOrNull()
            fallback ?: run {
                showRecoverableError(R.string.scale_weighing_unavailable_device)
                return
            }
        }
        gattClient?.connect(device)
    }

    /**
     * Errors show the client's message, or a generic text when it is blank. READY may replace the
     * hint; all other states are ignored.
     */
    private fun onConnectionStateChanged(state: ScaleConnectionState, message: String?) {
        when (state) {
            ScaleConnectionState.ERROR -> showRecoverableError(
                message?.takeIf { it.isNotBlank() } ?: getString(R.string.scale_weighing_connect_failed),
            )
            ScaleConnectionState.READY -> message?.takeIf { it.isNotBlank() }?.let {
                binding.tvHint.text = it
            }
            else -> Unit
        }
    }

    /**
     * Once the report is being generated, unlocked frames are dropped but locked frames still
     * pass, so onMeasureLocked can fill in a late impedance. Each accepted sample pushes the
     * timeout back. Broadcasts carry no measuring flag, so a positive impedance stands in for one
     * in the voice logic.
     */
    private fun renderBroadcastWeight(update: BroadcastScaleScanner.BroadcastWeightUpdate) {
        if (uiPhase == ScaleWeighingPhase.REPORT_GENERATING && !update.isLocked) return
        if (shouldIgnoreStaleWeighSample(update.weightKg, update.isLocked)) return
        refreshMeasureTimeout()
        val normalizedImpedance = ScaleMeasurementPolicy.normalizeImpedanceRaw(update.impedanceRaw)
        Quill.info(TAG) {
            "Broadcast weight: locked=${update.isLocked}, weightKg=${update.weightKg}, " +
                "impedanceRaw=${update.impedanceRaw}, normalizedImpedanceRaw=$normalizedImpedance, " +
                "validImpedance=${ScaleMeasurementPolicy.shouldRunBodyComposition(normalizedImpedance)}, " +
                "flags=${update.flags}, rssi=${update.rssi}"
        }
        // Impedance is captured only before the lock and only when policy accepts it, so the last
        // good value survives frames that report none.
        if (!measureLockHandled && ScaleMeasurementPolicy.shouldRunBodyComposition(normalizedImpedance)) {
            lastImpedanceRaw = normalizedImpedance
        }
        if (update.isLocked) {
            onMeasureLocked(
                update.weightKg,
                normalizedImpedance,
                update.rawWeight,
                update.flags,
                update.displayUnit,
                rssi = update.rssi,
                broadcastOnly = true,
            )
        } else {
            onMeasureVoiceProgress(update.weightKg, isLocked = false, normalizedImpedance > 0, normalizedImpedance)
            onWeightStreaming(update.weightKg)
        }
    }

    /**
     * Same flow as renderBroadcastWeight, but the GATT result carries its own impedance-measuring
     * flag and has no RSSI.
     */
    private fun renderMeasureResult(result: ScaleMeasureResult) {
        if (uiPhase == ScaleWeighingPhase.REPORT_GENERATING && !result.isLocked) return
        if (shouldIgnoreStaleWeighSample(result.weightKg, result.isLocked)) return
        refreshMeasureTimeout()
        val normalizedImpedance = ScaleMeasurementPolicy.normalizeImpedanceRaw(result.impedanceRaw)
        Quill.info(TAG) {
            "Gatt weight: locked=${result.isLocked}, weightKg=${result.weightKg}, " +
                "impedanceRaw=${result.impedanceRaw}, normalizedImpedanceRaw=$normalizedImpedance, " +
                "validImpedance=${ScaleMeasurementPolicy.shouldRunBodyComposition(normalizedImpedance)}, " +
                "flags=${result.flags}, displayUnit=${result.displayUnit}"
        }
        if (!measureLockHandled && ScaleMeasurementPolicy.shouldRunBodyComposition(normalizedImpedance)) {
            lastImpedanceRaw = normalizedImpedance
        }
        if (result.isLocked) {
            onMeasureLocked(
                result.weightKg,
                normalizedImpedance,
                result.rawWeight,
                result.flags,
                result.displayUnit,
                rssi = null,
                broadcastOnly = false,
            )
        } else {
            onMeasureVoiceProgress(result.weightKg, isLocked = false, result.isImpedanceMeasuring, normalizedImpedance)
            onWeightStreaming(result.weightKg)
        }
    }

    /**
     * A weight of 2.0 kg or less counts as stepping off: for example 1.8 clears the weight and
     * returns to the wait phase. From the wait phase, 45.2 switches to MEASURING, which shows the
     * value through applyUiState; later samples only rebind the number.
     */
    private fun onWeightStreaming(weightKg: Double) {
        if (uiPhase == ScaleWeighingPhase.REPORT_GENERATING) return
        if (weightKg <= STEP_OFF_THRESHOLD_KG) {
            lastWeightKg = null
            if (uiPhase != ScaleWeighingPhase.WAIT_ON_SCALE) {
                applyUiState(ScaleWeighingPhase.WAIT_ON_SCALE)
            }
            return
        }
        lastWeightKg = weightKg
        if (uiPhase == ScaleWeighingPhase.WAIT_ON_SCALE) {
            applyUiState(ScaleWeighingPhase.MEASURING)
        } else {
            bindWeight(ScaleWeighingWeightDisplay.Value(weightKg), ScaleWeighingWeightTone.NORMAL.textColor())
        }
    }

    /**
     * Handles only the first accepted lock per attempt. A later lock frame with positive
     * impedance, arriving when none was captured, recomputes lastLockedComposition;
     * calculateBodyComposition then records that impedance, so this happens at most once. Only the
     * local report opened by tapping sees the recomputed value.
     */
    private fun onMeasureLocked(
        weightKg: Double,
        impedanceRaw: Int,
        weightRaw: Int,
        flags: Int,
        displayUnit: WeightUnit,
        rssi: Int?,
        broadcastOnly: Boolean,
    ) {
        val normalizedImpedance = ScaleMeasurementPolicy.normalizeImpedanceRaw(impedanceRaw)
        if (measureLockHandled) {
            if (normalizedImpedance > 0 && lastImpedanceRaw == 0) {
                lastLockedComposition = calculateBodyComposition(weightKg, normalizedImpedance)
            }
            return
        }
        if (shouldIgnoreStaleWeighSample(weightKg, isLocked = true)) return
        // The flag is set before any UI or dialog work, so frames arriving meanwhile take the
        // early branch above. The timeout is cancelled because the session is no longer waiting
        // for the scale.
        measureLockHandled = true
        cancelMeasureTimeout()
        requireFreshWeighBeforeLock = false
        lastWeightKg = weightKg
        // Passing isLocked true plays the completion cue, and also the electrode cue if the weight
        // is over 5 kg and it has not played yet.
        onMeasureVoiceProgress(
            weightKg = weightKg,
            isLocked = true,
            isImpedanceMeasuring = false,
            impedanceRaw = normalizedImpedance,
        )
        val shouldShowImpedanceGuide = ScaleMeasurementPolicy.shouldShowImpedanceGuide(normalizedImpedance)
        Quill.info(TAG) {
            "Measure locked: weightKg=$weightKg, impedanceRaw=$impedanceRaw, " +
                "normalizedImpedanceRaw=$normalizedImpedance, lastImpedanceRaw=$lastImpedanceRaw, " +
                "shouldShowImpedanceGuide=$shouldShowImpedanceGuide"
        }
        // When policy flags the impedance, nothing is computed or uploaded until the user picks
        // weight-only or retry in the guide.
        if (shouldShowImpedanceGuide) {
            showImpedanceGuide(weightKg, normalizedImpedance, weightRaw, flags, displayUnit, rssi, broadcastOnly)
            return
        }
        val composition = calculateBodyComposition(weightKg, normalizedImpedance)
        completeMeasurementLocally(composition)
        checkWeightDeltaThenUpload(composition, normalizedImpedance, weightRaw, flags, displayUnit, rssi, broadcastOnly)
    }

    /**
     * Weight-only builds its result from weight and height alone, then follows the same
     * local-complete and upload path as a normal lock. Retry discards the lock and starts a new
     * attempt that requires a fresh weighing.
     */
    private fun showImpedanceGuide(
        weightKg: Double,
        impedanceRaw: Int,
        weightRaw: Int,
        flags: Int,
        displayUnit: WeightUnit,
        rssi: Int?,
        broadcastOnly: Boolean,
    ) {
        ScaleImpedanceGuideDialog.show(
            activity = this,
            onWeightOnly = {
                val composition = ScaleBodyCompositionCalculator.weightOnlyResult(
                    weightKg = weightKg,
                    heightCm = userProfile.heightCm,
                    message = "Weight only measurement.",
                )
                completeMeasurementLocally(composition)
                checkWeightDeltaThenUpload(composition, impedanceRaw, weightRaw, flags, displayUnit, rssi, broadcastOnly)
            },
            onRetry = { resetAfterDiscardOrRetry() },
        )
    }

    /**
     * Switches to the report-generating phase, after which the unlocked-sample and streaming paths
     * ignore input.
     */
    private fun completeMeasurementLocally(composition: BodyCompositionResult) {
        lastLockedComposition = composition
        applyUiState(ScaleWeighingPhase.REPORT_GENERATING)
    }

    /**
     * Configuration can skip the comparison. Otherwise the latest server weight is loaded, and any
     * failure or a blank server id leaves it null. The confirm dialog appears only when the policy
     * returns CONFIRM and a previous weight exists; discard resets for a new weighing, and confirm
     * uploads.
     */
    private fun checkWeightDeltaThenUpload(
        composition: BodyCompositionResult,
        impedanceRaw: Int,
        weightRaw: Int,
        flags: Int,
        displayUnit: WeightUnit,
        rssi: Int?,
        broadcastOnly: Boolean,
    ) {
        lifecycleScope.launch {
            val device = boundDevice ?: return@launch
            if (measurementRepository.shouldSkipWeightDeltaCheckByConfig(device)) {
                syncMeasurementToServer(composition, impedanceRaw, weightRaw, flags, displayUnit, rssi, broadcastOnly)
                return@launch
            }
            val lastWeightKg = device.serverDeviceId?.takeIf { it.isNotBlank() }?.let { serverDeviceId ->
                runCatching {
                    measurementRepository.loadLatestMeasurement(serverDeviceId)?.weightKg
                }.getOrNull()
            }
            val decision = ScaleMeasurementPolicy.classifyWeightDelta(composition.weightKg, lastWeightKg)
            Quill.info(TAG) {
                "Weight delta check: currentWeightKg=${composition.weightKg}, " +
                    "lastComparableWeightKg=$lastWeightKg, decision=$decision"
            }
            if (decision == ScaleMeasurementPolicy.WeightDeltaDecision.CONFIRM && lastWeightKg != null) {
                ScaleWeightDeltaConfirmDialog.show(
                    activity = this@ScaleWeighingActivity,
                    currentWeightKg = composition.weightKg,
                    lastWeightKg = lastWeightKg,
                    onDiscard = { resetAfterDiscardOrRetry() },
                    onConfirm = {
                        syncMeasurementToServer(
                            composition,
                            impedanceRaw,
                            weightRaw,
                            flags,
                            displayUnit,
                            rssi,
                            broadcastOnly,
                        )
                    },
                )
                return@launch
            }
            syncMeasurementToServer(composition, impedanceRaw, weightRaw, flags, displayUnit, rssi, broadcastOnly)
        }
    }

    /**
     * A raw weight of 0 or below is sent as null. On success the report route gets the server
     * record's ids; a blank message id and an id of 0 or below become null, and a negative
     * impedance is clamped to 0. CancellationException is rethrown so that coroutine cancellation
     * is not treated as an upload failure. Every other failure shows a toast and opens the local
     * report. Both outcomes finish the screen.
     */
    private fun syncMeasurementToServer(
        composition: BodyCompositionResult,
        impedanceRaw: Int,
        weightRaw: Int,
        flags: Int,
        displayUnit: WeightUnit,
        rssi: Int?,
        broadcastOnly: Boolean,
    ) {
        lifecycleScope.launch {
            runCatching {
                measurementRepository.completeMeasurementUpload(
                    ScaleMeasurementUploadParams(
                        composition = composition,
                        impedanceRaw = impedanceRaw,
                        device = boundDevice,
                        collectedAtMs = System.currentTimeMillis(),
                        weightRaw = weightRaw.takeIf { it > 0 },
                        flags = flags,
                        bleRssi = rssi,
                        broadcastOnly = broadcastOnly,
                        displayUnit = displayUnit,
                        appVersion = currentAppVersionName(),
                    ),
                )
            }.onSuccess { upload ->
                // 1. 缓存本次测量记录
                reportCache.save(upload.record)

                // 2. 直接路由到报告页，传递本次结果数据
                val reportInput = ScaleMeasureReportInputMapper.fromComposition(
                    composition = composition,
                    genderMale = userProfile.genderMale,
                    age = userAge,
                    heightCm = userProfile.heightCm,
                    messageId = upload.record.messageId?.takeIf { it.isNotBlank() },
                    measurementId = upload.record.id.takeIf { it > 0 },
                    impedanceRaw = upload.record.impedanceRaw.coerceAtLeast(0),
                    measureTime = upload.record.measureTime,
                    deviceId = upload.record.deviceId,
                )
                Aster.build("/iot_scale/report")
                    .putParcelable("scale_report_input", reportInput)
                    .navigate(this@ScaleWeighingActivity)
                finish()
            }.onFailure { error ->
                if (error is CancellationException) throw error
                showRecoverableError(error.message?.takeIf { it.isNotBlank() }
                    ?: getString(R.string.scale_measure_upload_failed))
                openLocalMeasureReport(composition)
                finish()
            }
        }
    }

    /**
     * The local report has no server measurement ids. It uses lastImpedanceRaw clamped to at least
     * 0, and the bound device's server id, which may be null.
     */
    private fun openLocalMeasureReport(composition: BodyCompositionResult) {
        val reportInput = ScaleMeasureReportInputMapper.fromComposition(
            composition = composition,
            genderMale = userProfile.genderMale,
            age = userAge,
            heightCm = userProfile.heightCm,
            impedanceRaw = lastImpedanceRaw.coerceAtLeast(0),
            deviceId = boundDevice?.serverDeviceId,
        )
        Aster.build("/iot_scale/report")
            .putParcelable("scale_report_input", reportInput)
            .navigate(this)
    }

    /**
     * API 33 and later need the PackageInfoFlags overload. A blank version name, or any exception
     * thrown, gives null.
     */
    private fun currentAppVersionName(): String? = try {
        val packageInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, 0)
        }
        packageInfo.versionName?.takeIf { it.isNotBlank() }
    } catch (e: Throwable) {
        null
    }

    /**
     * Impedance is chosen in this order: the current value if policy accepts it, else the last
     * captured valid value, else 0. For example, a lock frame reporting 0 after an earlier
     * accepted unlocked frame still uses the earlier value. A valid current value also overwrites
     * lastImpedanceRaw.
     */
    private fun calculateBodyComposition(weightKg: Double, impedanceRaw: Int): BodyCompositionResult {
        val normalizedImpedance = ScaleMeasurementPolicy.normalizeImpedanceRaw(impedanceRaw)
        val compositionImpedance = when {
            ScaleMeasurementPolicy.shouldRunBodyComposition(normalizedImpedance) -> normalizedImpedance
            ScaleMeasurementPolicy.shouldRunBodyComposition(lastImpedanceRaw) -> lastImpedanceRaw
            else -> 0
        }
        if (ScaleMeasurementPolicy.shouldRunBodyComposition(normalizedImpedance)) {
            lastImpedanceRaw = normalizedImpedance
        }
        return ScaleBodyCompositionCalculator.calculate(
            weightKg = weightKg,
            impedanceRaw = compositionImpedance,
            genderMale = userProfile.genderMale,
            age = userAge,
            heightCm = userProfile.heightCm,
        )
    }

    /**
     * Acts only while a fresh weighing is required and has not yet been seen; once set, the flag
     * stays true until the next reset.
     */
    private fun noteWeighSample(weightKg: Double, isLocked: Boolean) {
        if (!requireFreshWeighBeforeLock || hasFreshWeighSignal) return
        // 下秤或出现未锁定的实时读数，才视为新的一次称量
        if (weightKg <= STEP_OFF_THRESHOLD_KG || !isLocked) {
            hasFreshWeighSignal = true
        }
    }

    /**
     * Returns true when the sample should be dropped. After a retry, a locked 60.0 kg frame is
     * dropped. A following unlocked 59.8 kg frame marks the weighing as fresh and is processed,
     * and the next lock clears the requirement in onMeasureLocked.
     */
    private fun shouldIgnoreStaleWeighSample(weightKg: Double, isLocked: Boolean): Boolean {
        if (!requireFreshWeighBeforeLock) return false
        noteWeighSample(weightKg, isLocked)
        return !hasFreshWeighSignal
    }

    /**
     * stopInternal also cancels the timeout; it is re-armed only if startMeasure gets through the
     * environment checks and begins a session.
     */
    private fun resetAfterDiscardOrRetry() {
        stopInternal()
        resetMeasureVoiceFlags()
        lastWeightKg = null
        lastImpedanceRaw = 0
        lastLockedComposition = null
        measureLockHandled = false
        requireFreshWeighBeforeLock = true
        hasFreshWeighSignal = false
        weighSessionStartedAtMs = 0
        applyUiState(ScaleWeighingPhase.WAIT_ON_SCALE)
        startMeasureIfAlive()
    }

    /**
     * The electrode cue needs a weight over 5 kg. The measuring cue needs an unlocked reading that
     * is either flagged as measuring or has positive impedance with weight over 5 kg. The
     * completion cue needs a lock. For example, unlocked 40 kg with impedance 0 plays only the
     * electrode cue.
     */
    private fun onMeasureVoiceProgress(
        weightKg: Double,
        isLocked: Boolean,
        isImpedanceMeasuring: Boolean,
        impedanceRaw: Int,
    ) {
        if (!voiceEnabled) return
        if (!playedElectrodeVoice && weightKg > WEIGHT_ELECTRODE_THRESHOLD_KG) {
            playedElectrodeVoice = true
            ScaleVoicePlayer.play(this, ScaleVoicePlayer.Cue.ELECTRODE, voiceEnabled)
        }
        if (!playedMeasuringVoice && !isLocked &&
            (isImpedanceMeasuring || (impedanceRaw > 0 && weightKg > WEIGHT_ELECTRODE_THRESHOLD_KG))
        ) {
            playedMeasuringVoice = true
            ScaleVoicePlayer.play(this, ScaleVoicePlayer.Cue.MEASURING, voiceEnabled)
        }
        if (isLocked && !playedCompleteVoice) {
            playedCompleteVoice = true
            ScaleVoicePlayer.play(this, ScaleVoicePlayer.Cue.COMPLETE, voiceEnabled)
        }
    }

    /**
     * The old callback is removed before posting, so the 30 seconds always count from the most
     * recent accepted sample.
     */
    private fun refreshMeasureTimeout() {
        cancelMeasureTimeout()
        measureTimeoutHandler.postDelayed(measureTimeoutRunnable, MEASURE_TIMEOUT_MS)
    }

    private fun cancelMeasureTimeout() {
        measureTimeoutHandler.removeCallbacks(measureTimeoutRunnable)
    }

    /**
     * Does nothing once the screen is closing or a lock has been handled. Otherwise it dismisses
     * any dialog, stops voice and BLE, clears the readings, and closes the screen with a timeout
     * message.
     */
    private fun handleMeasureTimeout() {
        if (isFinishing || isDestroyed || measureLockHandled || uiPhase == ScaleWeighingPhase.REPORT_GENERATING) {
            return
        }
        ScaleImpedanceGuideDialog.dismiss()
        ScaleWeightDeltaConfirmDialog.dismiss()
        ScaleVoicePlayer.stop()
        stopInternal()
        resetMeasureVoiceFlags()
        lastWeightKg = null
        lastImpedanceRaw = 0
        lastLockedComposition = null
        showTerminalError(R.string.scale_weighing_timeout)
        finish()
    }

    private fun resetMeasureVoiceFlags() {
        playedElectrodeVoice = false
        playedMeasuringVoice = false
        playedCompleteVoice = false
    }

    /**
     * The dialog cannot be cancelled, so the user must choose between exit, which finishes, and
     * open, which goes to settings and lets onResume recheck. The dismiss listener clears the
     * field only for the same dialog instance, so an older dialog cannot null out a newer one.
     */
    private fun showBluetoothEnableDialog() {
        if (isFinishing || isDestroyed) return
        if (bluetoothEnableDialog?.isShowing == true) return
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.scale_weighing_bluetooth_off_title)
            .setMessage(R.string.scale_weighing_bluetooth_off_message)
            .setNegativeButton(R.string.scale_weighing_bluetooth_off_exit) { _, _ ->
                waitingForBluetoothEnable = false
                finish()
            }
            .setPositiveButton(R.string.scale_weighing_bluetooth_off_open) { _, _ ->
                waitingForBluetoothEnable = true
                startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            }
            .create()
        dialog.setCancelable(false)
        dialog.setOnDismissListener {
            if (bluetoothEnableDialog === dialog) {
                bluetoothEnableDialog = null
            }
        }
        bluetoothEnableDialog = dialog
        dialog.show()
    }

    private fun dismissBluetoothEnableDialog() {
        bluetoothEnableDialog?.dismiss()
        bluetoothEnableDialog = null
    }

    private fun stopInternal() {
        cancelMeasureTimeout()
        stopGattOnly()
        stopBroadcastOnly()
    }

    /**
     * Disconnects before closing, then drops the reference so that the next GATT session builds a
     * new client.
     */
    private fun stopGattOnly() {
        gattClient?.disconnect()
        gattClient?.close()
        gattClient = null
    }

    private fun stopBroadcastOnly() {
        broadcastScanner?.stopScan()
        broadcastScanner = null
    }

    private fun formatOneDecimal(value: Double): String {
        return String.format(Locale.getDefault(), "%.1f", value)
    }

    /**
     * Null when the system has no Bluetooth service or no adapter.
     */
    private fun bluetoothAdapter(): BluetoothAdapter? {
        return (getSystemService(BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    }

    /**
     * API 33 and later use the typed getParcelableExtra overload; older versions use the untyped
     * one.
     */
    private fun readTargetDevice(): BluetoothDevice? {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_DEVICE, BluetoothDevice::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(EXTRA_DEVICE)
        }
    }

    companion object {
        const val EXTRA_DEVICE = "extra_bluetooth_device"
        private const val TAG = "ScaleWeighing"
        /**
         * Readings at or below this weight count as off the scale, both for the UI and for the
         * fresh-weighing check.
         */
        private const val STEP_OFF_THRESHOLD_KG = 2.0
        private const val WEIGHT_ELECTRODE_THRESHOLD_KG = 5.0
        private const val MEASURE_TIMEOUT_MS = 30_000L
        @Volatile
        private var activeInstance: WeakReference<ScaleWeighingActivity>? = null

        /** 结束当前打开且未在结束中的称重页。 */
        fun finishIfOpen() {
            // Returns silently when no instance was registered, when it has been collected, or
            // when onDestroy has already cleared it.
            val activity = activeInstance?.get() ?: return
            if (activity.isFinishing || activity.isDestroyed) return
            activity.finish()
        }
    }
}
