/*
 * Walks the user through getting ready to bind a scale. On first resume it shows a bottom notice
 * dialog and plays the bind-prepare voice cue. The confirm button checks permission, location and
 * Bluetooth before routing onward. noticeShown survives recreation through instance state, so the
 * notice shows at most once per visit.
 */
package com.brivelix.iot.scale.impl.ui.activity

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import com.brivelix.aster.runtime.Aster
import com.brivelix.iot.scale.impl.R
import com.brivelix.iot.scale.impl.ble.BlePermissionHelper
import com.brivelix.iot.scale.impl.databinding.IotScaleActConnectPrepBinding
import com.brivelix.iot.scale.impl.databinding.IotScaleDialogBindNoticeBinding
import com.brivelix.iot.scale.impl.ui.ScaleVoicePlayer

/**
 * 连接前置引导页：首次进入时弹出绑定准备提示并播放语音，
 * 用户确认后校验权限与蓝牙状态，就绪时进入扫描页。
 */
class ScaleConnectPrepActivity : IotScaleRouteActivity<IotScaleActConnectPrepBinding>() {

    private var noticeDialog: Dialog? = null
    private var noticeShown = false

    override fun inflateBinding(layoutInflater: LayoutInflater): IotScaleActConnectPrepBinding =
        IotScaleActConnectPrepBinding.inflate(layoutInflater)

    override fun onBindingCreated(binding: IotScaleActConnectPrepBinding, savedInstanceState: Bundle?) {
        // A null bundle on a fresh launch, or a missing key, yields false. Only a restored
        // instance that already showed the notice skips it.
        noticeShown = savedInstanceState?.getBoolean(KEY_NOTICE_SHOWN) == true
        setToolbarTitle(R.string.iot_connect_prep_nav_title)
        binding.btnStepConfirm.setOnClickListener { proceedToBinding() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_NOTICE_SHOWN, noticeShown)
    }

    override fun onResume() {
        super.onResume()
        showBindNoticeOnce()
    }

    override fun onDestroy() {
        // Dismisses a notice that is still open so its window is not left attached to a destroyed
        // activity.
        noticeDialog?.dismiss()
        noticeDialog = null
        super.onDestroy()
    }

    private fun showBindNoticeIfNeeded() {
        // The posted call can run after the activity starts finishing. A repeat call must not
        // stack a second dialog on a visible one.
        if (!isActivityAlive() || noticeDialog?.isShowing == true) return

        val dialogBinding = IotScaleDialogBindNoticeBinding.inflate(layoutInflater)
        val dialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(dialogBinding.root)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // The identity check keeps an older dialog's dismissal from clearing the reference to
            // a newer dialog.
            setOnDismissListener { if (noticeDialog === this) noticeDialog = null }
        }
        dialogBinding.btnConfirm.setOnClickListener {
            dialog.dismiss()
        }

        noticeDialog = dialog
        dialog.show()
        // These window settings are applied after show(). They make the dialog fill the screen,
        // anchor it at the bottom and dim what is behind it by 0.6.
        dialog.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.BOTTOM)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.6f)
            decorView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            navigationBarColor = android.graphics.Color.WHITE
        }
        ScaleVoicePlayer.play(this, ScaleVoicePlayer.Cue.BIND_PREPARE)
    }

    /** 仅在连接预检页首次进入时弹出一次开机准备提示。 */
    private fun showBindNoticeOnce() {
        if (noticeShown) return
        // The flag is set before posting, so later onResume calls never queue the notice again.
        // This includes coming back from Bluetooth settings.
        noticeShown = true
        binding.root.post { showBindNoticeIfNeeded() }
    }

    /**
     * 校验权限与蓝牙状态，全部满足后跳转扫描页。
     *
     * 缺权限或（Android 12 以下）定位未开启时跳权限准备页；蓝牙未开启 toast 提示并打开系统设置；
     * 全部就绪时进入 scan 页并关闭当前页。
     */
    private fun proceedToBinding() {
        val ctx = this
        if (!BlePermissionHelper.isGranted(ctx)) {
            navigate("/iot_scale/permission_prep")
            finish()
            return
        }
        // Below Android 12 (API 31), BLE scanning also needs system location switched on. From
        // Android 12 on, this check is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && !BlePermissionHelper.isLocationEnabled(ctx)) {
            navigate("/iot_scale/permission_prep")
            finish()
            return
        }
        // When Bluetooth is off, this page stays open. The user can return from settings and tap
        // confirm again.
        if (!BlePermissionHelper.isBluetoothEnabled(ctx)) {
            Toast.makeText(ctx, R.string.iot_permission_request_bluetooth_toast, Toast.LENGTH_SHORT).show()
            startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
        } else {
            // Passes extra_force_scan=true and finishes this page, so pressing back on the scan
            // page does not come back here.
            Aster.build("/iot_scale/scan")
                .putBoolean("extra_force_scan", true)
                .navigate(ctx)
            finish()
        }
    }

    private companion object {
        private const val KEY_NOTICE_SHOWN = "notice_shown"
    }
}
