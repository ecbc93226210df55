/*
 * Opens a finished web download in another app. open trims the URL, asks the download manager for
 * the completed record, checks the file name against the allowed types, and confirms that the file
 * behind the record's local URI exists. It then wraps the file in a FileProvider content URI and
 * starts a chooser that grants read access. Each step reports a WebFileOperationResult with a
 * short failure message.
 */
package com.brivelix.web.file

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import java.io.File

class WebFileOpener(
    private val downloadManager: WebFileDownloadManager = WebFileDownloadManager()
) {
    fun open(activity: Activity, url: String): WebFileOperationResult<Boolean> {
        val normalizedUrl = url.trim()
        if (normalizedUrl.isBlank()) return WebFileOperationResult.failure("invalid url")

        val lookup = downloadManager.findCompleted(activity, normalizedUrl)
        val record = lookup.data
            ?: return WebFileOperationResult.failure(lookup.message ?: "file not found")
        if (!downloadManager.isAllowedOpenFile(record.fileName)) return WebFileOperationResult.failure("unsupported file type")

        // Only the URI's path becomes a File, so the check below fails for any URI whose path is
        // not a real file on disk.
        val uri = Uri.parse(record.localUri)
        val file = uri.path?.let(::File)
        if (file == null || !file.exists() || !file.isFile) return WebFileOperationResult.failure("file not found")

        return try {
            // The authority is built from the package name. If no FileProvider matches it or the
            // file lies outside its paths, this call throws and the caller gets "open file
            // failed".
            val contentUri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.web.fileprovider",
                file
            )
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(contentUri, downloadManager.mimeType(record.fileName))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The read grant is set on both the inner intent and the chooser, so the app the user
            // picks can read the content URI.
            val chooser = Intent.createChooser(intent, null)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(chooser)
            WebFileOperationResult.success(true)
        } catch (throwable: Throwable) {
            val level = QuillLevel.ERROR
            val writers = Quill.selectWriters(level, "WebFileOpener")
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, "WebFileOpener", throwable, "Failed to open web file.")
            }
            WebFileOperationResult.failure(
                when (throwable) {
                    is ActivityNotFoundException -> "file app unavailable"
                    else -> "open file failed"
                }
            )
        }
    }
}
