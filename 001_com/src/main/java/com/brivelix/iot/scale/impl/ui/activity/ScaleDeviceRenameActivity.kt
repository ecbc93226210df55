/*
 * Lets the user rename the bound scale. On start, the stored device is loaded and its name is put
 * in the text field. Saving trims the input and sends it to the server settings API when possible,
 * then writes it to the local store. The submitting flag and the disabled save button block
 * duplicate requests until a failure re-enables them.
 */
package com.brivelix.iot.scale.impl.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.brivelix.aster.runtime.Aster
import com.brivelix.iot.api.IotDeviceCapability
import com.brivelix.iot.api.IotDeviceSettings
import com.brivelix.iot.scale.impl.R
import com.brivelix.iot.scale.impl.data.local.ScaleDeviceLocalStore
import com.brivelix.iot.scale.impl.databinding.IotScaleActDeviceRenameBinding
import com.brivelix.iot.scale.impl.model.domain.ScaleDevice

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** 设备改名页：把当前绑定称的显示名（本地 + 服务端）改为用户输入的新名。 */
class ScaleDeviceRenameActivity : IotScaleRouteActivity<IotScaleActDeviceRenameBinding>() {

    /**
     * Filled by the initial load. saveDeviceName reads the store again if a save starts before
     * that load has finished.
     */
    private var currentDevice: ScaleDevice? = null
    private var submitting = false

    override fun inflateBinding(layoutInflater: LayoutInflater): IotScaleActDeviceRenameBinding =
        IotScaleActDeviceRenameBinding.inflate(layoutInflater)

    override fun onBindingCreated(binding: IotScaleActDeviceRenameBinding, savedInstanceState: Bundle?) {
        setToolbarTitle(R.string.iot_device_manage_name_label)
        lifecycleScope.launch {
            val device = ScaleDeviceLocalStore.read()
            currentDevice = device
            if (device == null) {
                Toast.makeText(this@ScaleDeviceRenameActivity, R.string.iot_device_manage_unbind_no_device, Toast.LENGTH_SHORT).show()
                finish()
                return@launch
            }
            // A null or blank stored name falls back to the default label. The cursor is then
            // placed at the end of the text.
            binding.etDeviceName.setText(device.name?.takeIf { it.isNotBlank() } ?: getString(R.string.iot_device_manage_default_name))
            binding.etDeviceName.setSelection(binding.etDeviceName.text?.length ?: 0)
        }
        binding.btnSave.setOnClickListener { saveDeviceName() }
    }

    private fun saveDeviceName() {
        if (submitting) return
        // For example, "  Kitchen  " becomes "Kitchen". Null text becomes an empty string and is
        // rejected below.
        val newName = binding.etDeviceName.text?.toString()?.trim().orEmpty()
        if (newName.isBlank()) {
            Toast.makeText(this, R.string.iot_device_rename_empty_toast, Toast.LENGTH_SHORT).show()
            return
        }

        submitting = true
        binding.btnSave.isEnabled = false
        showRequestLoading()

        lifecycleScope.launch {
            val result = runCatching {
                val device = currentDevice ?: ScaleDeviceLocalStore.read()
                    ?: error(getString(R.string.scale_measure_no_bound_device))
                val deviceApi = Aster.resolve(IotDeviceCapability::class.java)
                // Without a server id or a resolved capability, only the local name changes. The
                // unit is sent as null when it is blank.
                if (device.serverDeviceId.isNotBlank() && deviceApi != null) {
                    val updated = deviceApi.updateDeviceSettings(
                        IotDeviceSettings(
                            device.serverDeviceId,
                            newName,
                            device.unit.takeIf { it.isNotBlank() },
                        ),
                    )
                    // check throws IllegalStateException with this message, and the failure toast
                    // shows that message instead of the generic text.
                    check(updated) { "IoT device settings request failed." }
                }
                val localUpdated = ScaleDeviceLocalStore.updateName(newName)
                check(localUpdated) { "Scale device local name update failed." }
            }
            (result.exceptionOrNull() as? CancellationException)?.let { throw it }
            dismissRequestLoading()
            result.onSuccess {
                Toast.makeText(this@ScaleDeviceRenameActivity, R.string.iot_device_rename_saved_toast, Toast.LENGTH_SHORT).show()
                finish()
            }.onFailure { throwable ->
                submitting = false
                binding.btnSave.isEnabled = true
                Toast.makeText(
                    this@ScaleDeviceRenameActivity,
                    throwable.message?.takeIf { it.isNotBlank() } ?: getString(R.string.iot_device_rename_failed_toast),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }
}
