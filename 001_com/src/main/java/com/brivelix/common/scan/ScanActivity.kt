package com.brivelix.common.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.brivelix.common.R

/**
 * Thin scan entry Activity.
 *
 * It handles runtime permission and forwards the camera page result back to the
 * original caller through the callback id stored in the launch Intent.
 */
internal class ScanActivity : AppCompatActivity() {

    private val callbackId: String?
        get() = intent.getStringExtra("com.brivelix.common.scan.extra.CALLBACK_ID")

    /**
     * Launchers are registered as property initializers so registration happens before the
     * Activity is started, as the Activity Result API requires.
     */
    private val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                launchCameraScan()
            } else {
                finishWithResult(ScanResult.PermissionDenied)
            }
        }

    private val scanLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            finishWithResult(
                ScanActivityResult.parseActivityResult(
                    resultCode = result.resultCode,
                    data = result.data
                )
            )
        }

    /**
     * Starts the permission gate unless this is a configuration restoration.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On restoration a pending permission or scan result is still delivered to these
        // launchers, so asking again would start a second flow.
        if (savedInstanceState == null) {
            requestCameraPermission()
        }
    }

    /**
     * Verifies CAMERA permission before opening the scanner UI.
     */
    private fun requestCameraPermission() {
        if (
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            launchCameraScan()
            return
        }
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }

    /**
     * Opens [ScanCameraActivity] for the actual scan work.
     */
    private fun launchCameraScan() {
        scanLauncher.launch(Intent(this, ScanCameraActivity::class.java))
    }

    /**
     * Resolves the callback and translates [ScanResult] back into Activity result
     * extras.
     */
    private fun finishWithResult(result: ScanResult) {
        // The callback is resolved before the Activity result is set. complete removes it, so a
        // repeated finish cannot deliver twice.
        ScanCallbackStore.complete(callbackId, result)
        when (result) {
            is ScanResult.Success -> {
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(ScanActivityResult.EXTRA_SCAN_RESULT, result.content)
                )
            }

            // Cancelled sets no extras. A blank error message is what the parser maps back to
            // Cancelled.
            ScanResult.Cancelled -> {
                setResult(Activity.RESULT_CANCELED)
            }

            is ScanResult.Failed -> {
                setResult(
                    Activity.RESULT_CANCELED,
                    Intent().putExtra(ScanActivityResult.EXTRA_ERROR_MESSAGE, result.message)
                )
            }

            ScanResult.PermissionDenied -> {
                // RESULT_PERMISSION_DENIED lets callers tell a refused permission apart from
                // RESULT_CANCELED.
                setResult(
                    ScanActivityResult.RESULT_PERMISSION_DENIED,
                    Intent().putExtra(
                        ScanActivityResult.EXTRA_ERROR_MESSAGE,
                        getString(R.string.common_scan_permission_denied)
                    )
                )
            }
        }
        finish()
    }
}
