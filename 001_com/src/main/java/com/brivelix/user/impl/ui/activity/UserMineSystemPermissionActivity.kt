/*
 * Shows whether the camera, microphone and storage runtime permissions are granted, and opens this
 * app's system settings page when any row is tapped. onCreate styles the system bars, inflates the
 * binding, fills the hint with the app's label and wires the clicks. onResume redraws every row
 * from the live grant state. Each row shows its state through its activated flag, the visibility
 * of its summary child and its content description.
 */
package com.brivelix.user.impl.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.brivelix.common.ui.font.CommonFontScaleManager
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.ActivityUserMineSystemPermissionBinding

/** 个人中心 - 系统权限页：展示相机、麦克风、存储的授权状态，点击跳转系统应用设置。 */
class UserMineSystemPermissionActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUserMineSystemPermissionBinding

    override fun attachBaseContext(newBase: Context?) {
        // The base context is wrapped by CommonFontScaleManager before the activity uses it; a
        // null base is passed through unchanged.
        super.attachBaseContext(newBase?.let(CommonFontScaleManager::createScaledContext))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserMineSystemBars.applySecondaryPage(this)
        binding = ActivityUserMineSystemPermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.userSystemPermissionBack.setOnClickListener { finish() }
        // The hint is formatted with the app's label as read from the package manager.
        binding.userSystemPermissionHint.text =
            getString(R.string.user_mine_system_permission_hint_format, applicationInfo.loadLabel(packageManager))
        listOf(
            binding.userSystemPermissionCamera,
            binding.userSystemPermissionMicrophone,
            binding.userSystemPermissionStorage,
        ).forEach { row -> row.setOnClickListener { openAppSettings() } }
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume, so a change made in the system settings shows on return.
        renderRow(binding.userSystemPermissionCamera, R.string.user_mine_system_permission_camera, Manifest.permission.CAMERA)
        renderRow(binding.userSystemPermissionMicrophone, R.string.user_mine_system_permission_microphone, Manifest.permission.RECORD_AUDIO)
        renderRow(binding.userSystemPermissionStorage, R.string.user_mine_system_permission_storage, storagePermission())
    }

    private fun renderRow(row: View, labelRes: Int, permission: String) {
        val granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
        // The activated state lets state-dependent drawables in the row reflect the grant.
        row.isActivated = granted
        // Each row must contain a child with android.R.id.summary; otherwise findViewById returns
        // null and this line throws.
        row.findViewById<View>(android.R.id.summary).visibility = if (granted) View.GONE else View.VISIBLE
        // A granted row reads as its label only; a missing grant adds the go-to-settings hint.
        row.contentDescription = if (granted) {
            getString(labelRes)
        } else {
            getString(labelRes) + " " + getString(R.string.user_mine_system_permission_go_setting)
        }
    }

    private fun storagePermission(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }

    private fun openAppSettings() {
        // runCatching drops any failure to start the settings screen, such as no activity handling
        // the intent, so the tap then does nothing.
        runCatching {
            // The package URI points the settings screen at this app's own details page.
            startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)),
            )
        }
    }
}
