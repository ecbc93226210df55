/*
 * Saves the report bitmap to the gallery on the IO dispatcher. It then shows a short toast saying
 * whether the save succeeded.
 */
package com.brivelix.iot.scale.impl.ui.activity

import android.graphics.Bitmap
import android.widget.Toast
import com.brivelix.iot.scale.impl.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveReportImageAction(
    private val activity: ScaleMeasureReportActivity,
    private val bitmap: Bitmap
) {
    suspend fun run() {
        val success = withContext(Dispatchers.IO) {
            activity.saveBitmapToGallery(bitmap)
        }
        // Runs after withContext returns, so the toast is shown on the caller's dispatcher and not
        // on IO.
        Toast.makeText(
            activity,
            if (success) {
                R.string.scale_report_export_saved
            } else {
                R.string.scale_report_export_fail
            },
            Toast.LENGTH_SHORT
        ).show()
    }
}
