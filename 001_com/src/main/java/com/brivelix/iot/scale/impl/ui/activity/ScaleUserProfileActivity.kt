/*
 * Collects a scale user's gender, birth year and height, then either saves the profile alone or
 * saves it and binds a pending scanned device, depending on editOnly. Edit mode shows defaults,
 * then the local snapshot, then the backend profile if it loads and differs; bind mode starts from
 * defaults. The gender buttons, the birth-year wheel and the height ruler hold the form state.
 * saveAndContinue checks that state and packs it with currentMemberId into a ScaleUserProfile. The
 * submitting flag and the disabled save button block a second submit until a request fails, and a
 * successful save or bind finishes the activity.
 */
package com.brivelix.iot.scale.impl.ui.activity

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.brivelix.aster.runtime.Aster
import com.brivelix.iot.scale.impl.R
import com.brivelix.iot.scale.impl.ble.ScaleBindingSession
import com.brivelix.iot.scale.impl.data.ScaleBindingRepository
import com.brivelix.iot.scale.impl.data.local.ScaleUserProfileLocalStore
import com.brivelix.iot.scale.impl.databinding.IotScaleActUserProfileBinding
import com.brivelix.iot.scale.impl.databinding.IotScaleDialogConnectLoadingBinding
import com.brivelix.iot.scale.impl.model.domain.ScaleUserProfile
import com.brivelix.iot.scale.impl.ui.ScaleVoicePlayer
import com.brivelix.iot.scale.impl.ui.widget.ScaleBirthYearWheelView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * 用户档案：绑定前填写后连接并绑定设备；editOnly 模式下仅编辑并保存档案。
 */
class ScaleUserProfileActivity : IotScaleRouteActivity<IotScaleActUserProfileBinding>() {

    /**
     * Which gender button is selected; the wheel and ruler keep year and height themselves, so
     * this is the only form value held in a field.
     */
    private var selectedGenderMale: Boolean = false
    /**
     * Member id from the last applied profile, or from the remote profile when it already matches
     * the form, and copied into the profile built on save.
     */
    private var currentMemberId: Long? = null
    /**
     * Set when a save or bind starts and cleared when it fails, or in bind mode also on success;
     * saveAndContinue returns early while it is true.
     */
    private var submitting: Boolean = false
    private val bindingRepository = ScaleBindingRepository()
    /**
     * The bind-mode connect dialog, kept so onDestroy and the dialog's own dismiss listener can
     * close and forget it.
     */
    private var loadingDialog: Dialog? = null

    /**
     * Read from the intent once, on first access. Without the extra it is bind mode while a scanned
     * device waits to be bound, and edit mode otherwise (the profile link sends no extra).
     */
    private val editOnly: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_EDIT_ONLY, !ScaleBindingSession.hasPending())
    }

    override fun inflateBinding(layoutInflater: LayoutInflater): IotScaleActUserProfileBinding {
        return IotScaleActUserProfileBinding.inflate(layoutInflater)
    }

    override fun onBindingCreated(binding: IotScaleActUserProfileBinding, savedInstanceState: Bundle?) {
        // Bind mode needs a pending device in ScaleBindingSession; if it is gone, the user gets a
        // toast and the screen closes before any listener is set.
        if (!editOnly && !ScaleBindingSession.hasPending()) {
            Toast.makeText(this, R.string.iot_bind_pending_lost_toast, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        setToolbarTitle(if (editOnly) R.string.scale_profile_title_edit else R.string.scale_profile_title_bind)

        if (editOnly) {
            // 先展示默认值，随后由本地快照与后端档案覆盖
            applyProfile(ScaleUserProfileLocalStore.defaultProfile())
            lifecycleScope.launch {
                // 先展示本地快照，再拉后端返回同步（有差异时替换）
                applyProfile(ScaleUserProfileLocalStore.read())
                // A failed fetch becomes null, so the screen keeps showing the local snapshot.
                val remote = runCatching { bindingRepository.loadMemberProfile() }.getOrNull()
                if (remote != null) {
                    // Only repaint when the remote values differ from what is shown, so a matching
                    // profile does not reset the wheel and ruler.
                    if (!isProfileShown(remote)) {
                        applyProfile(remote)
                    } else {
                        // 界面已一致时仅记录 memberId，保存时一并上传
                        currentMemberId = remote.memberId
                    }
                    // The remote profile replaces the local snapshot whether or not it was applied
                    // to the form.
                    ScaleUserProfileLocalStore.save(remote)
                }
            }
        } else {
            applyProfile(ScaleUserProfileLocalStore.defaultProfile())
        }

        binding.btnMale.setOnClickListener {
            selectedGenderMale = true
            updateGenderUi()
        }
        binding.btnFemale.setOnClickListener {
            selectedGenderMale = false
            updateGenderUi()
        }

        binding.birthYearWheel.setOnYearChanged { /* year 在保存时通过 getSelectedYear() 读取 */ }

        binding.heightRuler.setOnHeightChanged { cm ->
            binding.tvHeightValue.text = formatHeightValue(cm)
        }

        binding.btnSave.setOnClickListener {
            saveAndContinue()
        }
    }

    /**
     * Closes the connect dialog and stops any voice cue before the activity is torn down.
     */
    override fun onDestroy() {
        dismissConnectLoadingDialog()
        ScaleVoicePlayer.stop()
        super.onDestroy()
    }

    /**
     * Pushes every profile field into the form and its memberId into currentMemberId, even when
     * that id is null; the height label is written here as well as in the ruler callback.
     */
    private fun applyProfile(profile: ScaleUserProfile) {
        currentMemberId = profile.memberId
        selectedGenderMale = profile.genderMale
        updateGenderUi()
        binding.birthYearWheel.setYear(profile.birthYear)
        binding.heightRuler.heightCm = profile.heightCm
        binding.tvHeightValue.text = formatHeightValue(profile.heightCm)
    }

    /**
     * Both branches restyle both genders, so the rings, label colours and check marks always show
     * exactly one selection.
     */
    private fun updateGenderUi() {
        val colorSelected = Color.parseColor("#FA5230")
        val colorNormal = Color.parseColor("#333333")

        if (selectedGenderMale) {
            binding.viewMaleRing.setBackgroundResource(R.drawable.iot_scale_bg_gender_ring_selected)
            binding.viewFemaleRing.setBackgroundResource(R.drawable.iot_scale_bg_gender_ring_normal)
            binding.tvMaleLabel.setTextColor(colorSelected)
            binding.tvFemaleLabel.setTextColor(colorNormal)
            binding.ivMaleCheck.visibility = View.VISIBLE
            binding.ivFemaleCheck.visibility = View.INVISIBLE
        } else {
            binding.viewFemaleRing.setBackgroundResource(R.drawable.iot_scale_bg_gender_ring_selected)
            binding.viewMaleRing.setBackgroundResource(R.drawable.iot_scale_bg_gender_ring_normal)
            binding.tvFemaleLabel.setTextColor(colorSelected)
            binding.tvMaleLabel.setTextColor(colorNormal)
            binding.ivFemaleCheck.visibility = View.VISIBLE
            binding.ivMaleCheck.visibility = View.INVISIBLE
        }
    }

    /**
     * True when gender, wheel year and ruler height already equal the profile; memberId is not
     * compared.
     */
    private fun isProfileShown(profile: ScaleUserProfile): Boolean {
        return selectedGenderMale == profile.genderMale &&
            binding.birthYearWheel.getSelectedYear() == profile.birthYear &&
            binding.heightRuler.heightCm == profile.heightCm
    }

    private fun saveAndContinue() {
        if (submitting) return

        val year = binding.birthYearWheel.getSelectedYear()
        // The birth year must lie between 1940 and the wheel's YEAR_MAX inclusive, and the same
        // bounds fill the toast text.
        if (year !in 1940..ScaleBirthYearWheelView.YEAR_MAX) {
            Toast.makeText(
                this,
                getString(R.string.scale_profile_birth_year_invalid, 1940, ScaleBirthYearWheelView.YEAR_MAX),
                Toast.LENGTH_SHORT,
            ).show()
            return
        }

        val heightCm = binding.heightRuler.heightCm
        // The height must be 100 to 250 cm inclusive; for example 99 or 251 shows a toast and
        // nothing is sent.
        if (heightCm !in 100..250) {
            Toast.makeText(this, getString(R.string.scale_profile_height_invalid, 100, 250), Toast.LENGTH_SHORT).show()
            return
        }

        val profile = ScaleUserProfile(
            memberId = currentMemberId,
            genderMale = selectedGenderMale,
            birthYear = year,
            heightCm = heightCm,
        )
        // Edit mode only uploads the profile, while bind mode also connects to the pending device.
        if (editOnly) {
            saveProfileOnly(profile)
            return
        }
        saveAndBind(profile)
    }

    private fun saveProfileOnly(profile: ScaleUserProfile) {
        // Lock the form before launching, so a second tap returns early in saveAndContinue.
        submitting = true
        binding.btnSave.isEnabled = false
        showRequestLoading()
        lifecycleScope.launch {
            runCatching { bindingRepository.saveMemberProfile(profile) }
                .onSuccess {
                    dismissRequestLoading()
                    Toast.makeText(this@ScaleUserProfileActivity, R.string.iot_save_success, Toast.LENGTH_SHORT).show()
                    // submitting stays set on success because the activity closes.
                    finish()
                }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    // Cancellation is rethrown above, so a cancelled lifecycle scope is not shown
                    // as a save error; other failures unlock the form and show the error message
                    // or a fallback string.
                    dismissRequestLoading()
                    submitting = false
                    binding.btnSave.isEnabled = true
                    val message = error.message
                        ?.takeIf { it.isNotBlank() }
                        ?: getString(R.string.iot_device_rename_failed_toast)
                    Toast.makeText(this@ScaleUserProfileActivity, message, Toast.LENGTH_SHORT).show()
                }
        }
    }

    private fun saveAndBind(profile: ScaleUserProfile) {
        // The device is read again at submit time, since the session may have been cleared after
        // onBindingCreated checked it.
        val device = ScaleBindingSession.pendingDevice
        if (device == null) {
            Toast.makeText(this, R.string.iot_bind_pending_lost_toast, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        submitting = true
        binding.btnSave.isEnabled = false
        showConnectLoadingDialog()
        ScaleVoicePlayer.play(this, ScaleVoicePlayer.Cue.BIND_CONNECTING)
        lifecycleScope.launch {
            runCatching { bindingRepository.saveProfileAndBindDevice(device, profile) }
                .onSuccess {
                    dismissConnectLoadingDialog()
                    submitting = false
                    binding.btnSave.isEnabled = true
                    // Take the Bluetooth device before clear() empties the session, then pass it
                    // on to the success route.
                    val bluetoothDevice = ScaleBindingSession.pendingBluetoothDevice
                    // Close the scan screen and drop the session; with nothing pending, editOnly
                    // defaults to edit mode the next time this screen opens without the extra.
                    ScaleScanActivity.finishIfOpen()
                    ScaleBindingSession.clear()
                    Aster.build("/iot_scale/bind_success")
                        .putParcelable("extra_bluetooth_device", bluetoothDevice)
                        .navigate(this@ScaleUserProfileActivity)
                    finish()
                }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    // On failure the user stays here with the form unlocked; the pending session
                    // is kept, so the same device can be tried again.
                    dismissConnectLoadingDialog()
                    ScaleVoicePlayer.play(this@ScaleUserProfileActivity, ScaleVoicePlayer.Cue.BIND_FAIL)
                    submitting = false
                    binding.btnSave.isEnabled = true
                    val message = error.message
                        ?.takeIf { it.isNotBlank() }
                        ?: getString(R.string.iot_bind_failed_toast)
                    Toast.makeText(this@ScaleUserProfileActivity, message, Toast.LENGTH_SHORT).show()
                }
        }
    }

    private fun showConnectLoadingDialog() {
        // Any earlier dialog is closed first, so only one is ever tracked in loadingDialog.
        dismissConnectLoadingDialog()
        // When isActivityAlive() reports false no dialog is shown, but the bind request still
        // runs.
        if (!isActivityAlive()) return
        val dialogBinding = IotScaleDialogConnectLoadingBinding.inflate(layoutInflater)
        val dialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(dialogBinding.root)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setOnDismissListener {
                dialogBinding.ivConnectRingProgress.cancelAnimation()
                // The field is cleared only if it still points at this dialog, so dismissing an
                // older dialog cannot forget a newer one.
                if (loadingDialog === this) loadingDialog = null
            }
        }
        dialogBinding.ivConnectRingProgress.playAnimation()
        loadingDialog = dialog
        dialog.show()
        // After show(), the window is stretched to full screen, dimmed behind at 0.6 and given a
        // transparent decor background.
        dialog.window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.6f)
            decorView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Does nothing when no dialog is tracked; the field is cleared here as well, so it is null
     * even before the dismiss listener fires.
     */
    private fun dismissConnectLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * Formats centimetres as a plain integer in the default locale, so 172 becomes "172".
     */
    private fun formatHeightValue(cm: Int): String = String.format(Locale.getDefault(), "%d", cm)

    companion object {
        // A boolean extra; when it is absent, editOnly falls back to whether no device is pending.
        const val EXTRA_EDIT_ONLY = "extra_edit_only"
    }
}
