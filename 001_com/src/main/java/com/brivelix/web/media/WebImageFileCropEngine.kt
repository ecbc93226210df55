package com.brivelix.web.media

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.luck.picture.lib.engine.CropFileEngine
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Crops a picked image with the system crop activity. The launcher is registered on the host
 * activity; its result goes back to the picker fragment under the picker's request code, with the
 * output uri where the picker reads it.
 */
class WebImageFileCropEngine : CropFileEngine {
    private var launcher: ActivityResultLauncher<Intent>? = null
    private var pending: PendingCrop? = null

    private class PendingCrop(val fragment: WeakReference<Fragment>, val destination: Uri, val requestCode: Int)

    /**
     * Must be called before the activity is STARTED.
     */
    fun initResultLauncher(activity: ComponentActivity): WebImageFileCropEngine {
        launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val crop = pending ?: return@registerForActivityResult
            pending = null
            @Suppress("DEPRECATION")
            crop.fragment.get()?.onActivityResult(
                crop.requestCode,
                result.resultCode,
                Intent().putExtra(MediaStore.EXTRA_OUTPUT, crop.destination),
            )
        }
        return this
    }

    override fun onStartCrop(
        fragment: Fragment,
        srcUri: Uri,
        destinationUri: Uri,
        dataSource: ArrayList<String>,
        requestCode: Int,
    ) {
        val intent = Intent(ACTION_CROP)
            .setDataAndType(srcUri, "image/*")
            .putExtra("crop", "true")
            .putExtra(MediaStore.EXTRA_OUTPUT, destinationUri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        pending = PendingCrop(WeakReference(fragment), destinationUri, requestCode)
        try {
            checkNotNull(launcher) { "crop launcher not initialised" }.launch(intent)
        } catch (error: RuntimeException) {
            // No launcher or no crop app: the picker gets a cancelled crop.
            pending = null
            @Suppress("DEPRECATION")
            fragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null)
        }
    }

    private companion object {
        const val ACTION_CROP = "com.android.camera.action.CROP"
    }
}
