/*
 * Builds a share image from the report bitmap on the IO dispatcher, then asks CommonWechat to
 * share it to the given scene. The action fails in one of two ways: no image is prepared, or the
 * share request is not accepted. Either failure logs through Quill, at ERROR or WARN, and shows
 * the same share-failure toast.
 */
package com.brivelix.iot.scale.impl.ui.activity

import android.graphics.Bitmap
import android.widget.Toast
import com.brivelix.common.wechat.CommonWechat
import com.brivelix.iot.scale.impl.R
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShareReportImageAction(
    private val activity: ScaleMeasureReportActivity,
    private val scene: CommonWechat.ShareScene,
    private val bitmap: Bitmap
) {
    suspend fun run() {
        val image = withContext(Dispatchers.IO) {
            activity.createWechatShareImage(bitmap)
        }
        // A null image ends the action early, and nothing is sent to CommonWechat.
        if (image == null) {
            val level = QuillLevel.ERROR
            val writers = Quill.selectWriters(level, "ScaleMeasureReportActivity")
            // The message is built and published only when Quill selects at least one writer for
            // this level and tag.
            if (writers.isNotEmpty()) {
                // A failure while building the message is published in place of the message itself
                val message = try {
                    "Wechat share image preparation failed, scene=${scene.name}."
                } catch (e: Throwable) {
                    Quill.publish(
                        writers, level, "ScaleMeasureReportActivity",
                        Quill.preserveOriginalThrowable(e, null), Quill.messageSupplierFailureMessage(null)
                    )
                    null
                }
                if (message != null) {
                    Quill.publish(writers, level, "ScaleMeasureReportActivity", null, message)
                }
            }
            Toast.makeText(activity, R.string.scale_report_share_fail, Toast.LENGTH_SHORT)
                .show()
            return
        }

        val accepted = CommonWechat.shareImage(
            CommonWechat.ImageShareRequest(
                imageData = image.imageData,
                thumbData = image.thumbData,
                scene = scene
            )
        )
        // A rejected request is logged at WARN, and its message adds the image byte count and the
        // file length.
        if (!accepted) {
            val level = QuillLevel.WARN
            val writers = Quill.selectWriters(level, "ScaleMeasureReportActivity")
            if (writers.isNotEmpty()) {
                // If reading the sizes throws, that throwable is published in place of the
                // message.
                val message = try {
                    "Wechat share request rejected, scene=${scene.name}, imageBytes=${image.imageData.size}, " +
                        "fileSize=${image.file.length()}."
                } catch (e: Throwable) {
                    Quill.publish(
                        writers, level, "ScaleMeasureReportActivity",
                        Quill.preserveOriginalThrowable(e, null), Quill.messageSupplierFailureMessage(null)
                    )
                    null
                }
                if (message != null) {
                    Quill.publish(writers, level, "ScaleMeasureReportActivity", null, message)
                }
            }
            // The toast is shown whether or not any writer logged the rejection.
            Toast.makeText(activity, R.string.scale_report_share_fail, Toast.LENGTH_SHORT)
                .show()
        }
    }
}
