/*
 * Shows a settings screen for the bound scale with three rows: device name, help and unbind. Each
 * time the screen resumes, it tries a server sync, reads the local device store, keeps the result
 * in currentDevice and shows the device name. Unbinding needs confirmation in a dialog first. A
 * coroutine then unbinds on the server when it can, clears the local measurement data and the
 * device record, and closes the scale screens. The unbindingDevice flag and the
 * unbindConfirmDialog field stop a second request or a second dialog while one is active.
 */
package com.brivelix.iot.scale.impl.ui.activity

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import com.brivelix.aster.runtime.Aster
import com.brivelix.iot.api.IotDeviceCapability
import com.brivelix.iot.scale.impl.R
import com.brivelix.iot.scale.impl.data.ScaleBindingRepository
import com.brivelix.iot.scale.impl.data.ScaleMeasurementRepository
import com.brivelix.iot.scale.impl.data.local.ScaleDeviceLocalStore
import com.brivelix.iot.scale.impl.data.local.ScaleMeasurementLocalReportCache
import com.brivelix.iot.scale.impl.databinding.IotScaleActDeviceManageBinding
import com.brivelix.iot.scale.impl.databinding.IotScaleDialogUnbindConfirmBinding
import com.brivelix.iot.scale.impl.model.domain.ScaleDevice
import com.brivelix.iot.scale.impl.ui.ScaleWebNavigator

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

internal class ScaleDeviceManageActivity : IotScaleRouteActivity<IotScaleActDeviceManageBinding>() {

    private val measurementRepository = ScaleMeasurementRepository()
    private val bindingRepository = ScaleBindingRepository()
    private val reportCache = ScaleMeasurementLocalReportCache()

    /**
     * Stays null until the coroutine in loadDevice has read the store, and also when the store
     * holds no device.
     */
    private var currentDevice: ScaleDevice? = null
    /**
     * Set when an unbind starts and reset only on failure. On success the activity finishes, so
     * the flag stays set and blocks further unbinds.
     */
    private var unbindingDevice = false
    /**
     * Holds the confirmation dialog that is currently shown, or null. Both its dismiss listener
     * and onDestroy clear it.
     */
    private var unbindConfirmDialog: Dialog? = null

    override fun inflateBinding(layoutInflater: LayoutInflater): IotScaleActDeviceManageBinding {
        return IotScaleActDeviceManageBinding.inflate(layoutInflater)
    }

    override fun onBindingCreated(binding: IotScaleActDeviceManageBinding, savedInstanceState: Bundle?) {
        setToolbarTitle(R.string.iot_device_manage_title)
        // Only the name row shows a value; the help and unbind rows hide the value view, and the
        // unbind title is drawn in red.
        bindRow(binding.rowDeviceName.root, R.string.iot_device_manage_name_label, showValue = true)
        bindRow(binding.rowDeviceHelp.root, R.string.iot_device_manage_help_label, showValue = false)
        bindRow(
            binding.rowUnbindDevice.root,
            R.string.iot_device_manage_unbind,
            showValue = false,
            titleColor = ContextCompat.getColor(this, R.color.comm_red)
        )

        binding.rowDeviceName.root.setOnClickListener {
            lifecycleScope.launch {
                // Falls back to reading the store directly, so a tap made before loadDevice has
                // finished still finds a saved device.
                val device = currentDevice ?: ScaleDeviceLocalStore.read()
                if (device == null) {
                    Toast.makeText(
                        this@ScaleDeviceManageActivity,
                        R.string.iot_device_manage_unbind_no_device,
                        Toast.LENGTH_SHORT
                    ).show()
                    return@launch
                }
                navigate("/iot_scale/device_rename")
            }
        }

        binding.rowDeviceHelp.root.setOnClickListener {
            openDeviceHelp()
        }

        binding.rowUnbindDevice.root.setOnClickListener {
            showUnbindConfirmDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume lets the name row show changes made while another screen, such
        // as the rename page, was in front.
        loadDevice()
    }

    /**
     * Each row layout must contain tv_title and tv_value. A null titleColor keeps the colour set
     * in the layout.
     */
    private fun bindRow(root: View, titleResId: Int, showValue: Boolean, titleColor: Int? = null) {
        val title = root.findViewById<TextView>(R.id.tv_title)
        title.setText(titleResId)
        titleColor?.let(title::setTextColor)
        root.findViewById<TextView>(R.id.tv_value).isVisible = showValue
    }

    private fun loadDevice() {
        lifecycleScope.launch {
            // 服务端同步失败时仍使用本地记录
            runCatching { bindingRepository.syncBoundScaleFromServer() }
            currentDevice = ScaleDeviceLocalStore.read()
            val row = binding.rowDeviceName.root
            // A missing or blank name falls back to the default label, so a name of "  " shows the
            // default.
            val name = currentDevice?.name?.takeIf { it.isNotBlank() }
                ?: getString(R.string.iot_device_manage_default_name)
            setRowValue(row, name)
        }
    }

    private fun showUnbindConfirmDialog() {
        // Unlike the name row, this check does not read the store, so a tap before loadDevice has
        // finished shows the no-device toast.
        if (unbindingDevice) return
        if (currentDevice == null) {
            Toast.makeText(
                this,
                R.string.iot_device_manage_unbind_no_device,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Stops a quick double tap from opening a second dialog on top of the first.
        if (unbindConfirmDialog?.isShowing == true) return

        val dialogBinding = IotScaleDialogUnbindConfirmBinding.inflate(layoutInflater)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogBinding.root)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnDismissListener {
            // The identity check means a dismissal of an older dialog cannot clear the reference
            // to a newer one.
            if (unbindConfirmDialog === dialog) unbindConfirmDialog = null
        }

        dialogBinding.btnCancel.setOnClickListener { dialog.dismiss() }
        dialogBinding.btnUnbind.setOnClickListener {
            // Dismissing first runs the dismiss listener, which clears the dialog reference before
            // the unbind starts.
            dialog.dismiss()
            unbindDevice()
        }

        unbindConfirmDialog = dialog
        dialog.show()
        // The dialog wraps its content, sits centred with the screen dimmed behind it at 0.6, and
        // gets a transparent decor so only the layout's own background is visible.
        dialog.window?.apply {
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.6f)
            decorView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun openDeviceHelp() {
        runCatching {
            ScaleWebNavigator.openCenterPage(
                context = this,
                url = BODY_FAT_SCALE_USER_MANUAL_PATH,
                title = getString(R.string.iot_device_manage_help_label)
            )
        }.onFailure {
            // Any exception from opening the manual page becomes a short toast instead of a crash.
            Toast.makeText(this, R.string.scale_xiaoyue_open_failed, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        // Dismissing here keeps an open dialog from outliving its activity window.
        unbindConfirmDialog?.dismiss()
        unbindConfirmDialog = null
        super.onDestroy()
    }

    private fun unbindDevice() {
        if (unbindingDevice) return
        unbindingDevice = true
        showRequestLoading()

        lifecycleScope.launch {
            val result = runCatching {
                // If neither the cached nor the stored device exists, error() throws with the
                // localized message, and the failure branch then shows that message.
                val device = currentDevice
                    ?: ScaleDeviceLocalStore.read()
                    ?: error(getString(R.string.scale_measure_no_bound_device))

                val iotDeviceCapability = Aster.resolve(IotDeviceCapability::class.java)
                // The server is called only when bindingId is positive and the capability
                // resolves. With bindingId 0, only local data is cleared. A false reply throws
                // through check, so the local data is kept.
                val remoteUnbinding = device.bindingId > 0L && iotDeviceCapability != null
                if (remoteUnbinding) {
                    val unbindSucceeded = checkNotNull(iotDeviceCapability).unbindDevice(device.bindingId)
                    check(unbindSucceeded) { "IoT unbind request failed." }
                }

                // Pending measurements are cleared only for a non-blank server id. The report
                // cache and the device record are always cleared after that.
                if (device.serverDeviceId.isNotBlank()) {
                    measurementRepository.clearPendingForDevice(device.serverDeviceId)
                }
                reportCache.clear()
                ScaleDeviceLocalStore.clear()
            }

            (result.exceptionOrNull() as? CancellationException)?.let { throw it }
            dismissRequestLoading()
            result.onSuccess {
                Toast.makeText(
                    this@ScaleDeviceManageActivity,
                    R.string.iot_device_unbind_success_toast,
                    Toast.LENGTH_SHORT
                ).show()
                // Closes the measure and weighing screens if they are open, then this screen.
                ScaleMeasureActivity.finishIfOpen()
                ScaleWeighingActivity.finishIfOpen()
                finish()
            }.onFailure { error ->
                unbindingDevice = false
                Toast.makeText(
                    this@ScaleDeviceManageActivity,
                    error.message?.takeIf { it.isNotBlank() }
                        ?: getString(R.string.iot_device_unbind_failed_toast),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private companion object {
        // 用户手册页地址
        const val BODY_FAT_SCALE_USER_MANUAL_PATH =
            "https://www.scale-help.example/guide/body-fat-scale-guide.html"
    }
}
