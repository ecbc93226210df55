/*
 * Saves a web-supplied image into the shared Pictures/Brivelix collection through MediaStore,
 * either by downloading an http(s) URL or by decoding inline Base64. save checks that writing is
 * allowed and dispatches on the request type. Each path works out a file name and MIME type, then
 * hands an InputStream to saveStream, which inserts a MediaStore row, copies the bytes into it
 * and, on Q and later, clears the pending flag. Every failure comes back as a
 * WebFileOperationResult carrying one of the companion's error strings. Exceptions are published
 * through Quill only when ERROR writers are selected for the tag.
 */
package com.brivelix.web.file

import android.Manifest
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * 网页保存图片执行器。
 *
 * URL 图片由应用通过 HTTP 下载，Base64 图片由应用直接解码，两者均写入公共图片目录。
 */
class WebImageSaver {

    fun save(
        context: Context,
        request: WebImageSaveRequest,
    ): WebFileOperationResult<Uri> {
        // Below Q, WRITE_EXTERNAL_STORAGE must already be granted, because the row points at an
        // absolute file path.
        if (!canWriteImage(context)) return WebFileOperationResult.failure(ERROR_PERMISSION_DENIED)

        // The type match ignores case and surrounding spaces, so " base64 " selects the Base64
        // path; any other value is rejected.
        val type = request.type.trim().uppercase(Locale.ROOT)
        return if (type == TYPE_URL) {
            saveUrlImage(context, request.image.trim())
        } else if (type == TYPE_BASE64) {
            saveBase64Image(context, request.image.trim())
        } else {
            WebFileOperationResult.failure(ERROR_UNSUPPORTED_IMAGE_TYPE)
        }
    }

    private fun saveUrlImage(context: Context, imageUrl: String): WebFileOperationResult<Uri> {
        // Only http and https schemes pass, so no connection is opened for other schemes.
        if (!imageUrl.isHttpUrl()) return WebFileOperationResult.failure(ERROR_INVALID_IMAGE)

        return runCatching {
            // runCatching is inline, so the early return below exits saveUrlImage directly.
            // Exceptions such as timeouts or a malformed URL end up as "save image failed", not
            // "download failed".
            val connection = URL(imageUrl).openConnection() as HttpURLConnection
            connection.connectTimeout = CONNECT_TIMEOUT_MILLIS
            connection.readTimeout = READ_TIMEOUT_MILLIS
            connection.instanceFollowRedirects = true
            try {
                val responseCode = connection.responseCode
                if (responseCode !in HTTP_SUCCESS_RANGE) {
                    return WebFileOperationResult.failure(ERROR_DOWNLOAD_IMAGE_FAILED)
                }

                // Content-Type parameters are dropped, so "image/png; charset=x" gives
                // "image/png". A missing or blank header falls back to JPEG.
                val mimeType = connection.contentType
                    ?.substringBefore(';')
                    ?.takeIf { it.isNotBlank() }
                    ?: MIME_JPEG
                // The file name is guessed from the raw type, while the stored MIME type is
                // collapsed to PNG or JPEG.
                val fileName = resolveImageFileName(imageUrl, mimeType)
                saveStream(
                    context = context,
                    inputStream = connection.inputStream,
                    fileName = fileName,
                    mimeType = normalizeImageMimeType(mimeType),
                )
            } finally {
                // Runs only after saveStream has finished copying, and also after the early return
                // for a non-2xx status.
                connection.disconnect()
            }
        }.getOrElse { throwable ->
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, "Failed to save URL image.")
            }
            WebFileOperationResult.failure(ERROR_SAVE_IMAGE_FAILED)
        }
    }

    private fun saveBase64Image(context: Context, rawImage: String): WebFileOperationResult<Uri> {
        if (rawImage.isBlank()) return WebFileOperationResult.failure(ERROR_INVALID_IMAGE)

        return runCatching {
            val mimeType = extractBase64MimeType(rawImage) ?: MIME_JPEG
            // Without ";base64," the default argument keeps the whole string, so bare Base64 with
            // no data: prefix is decoded as is.
            val base64Data = rawImage.substringAfter(BASE64_SEPARATOR, rawImage)
            // android.util.Base64 throws IllegalArgumentException on malformed input. runCatching
            // turns that into "save image failed" rather than "invalid image".
            val bytes = Base64.decode(base64Data, Base64.DEFAULT)
            // Input that decodes to zero bytes is reported as invalid, and nothing is inserted
            // into MediaStore.
            if (bytes.isEmpty()) return WebFileOperationResult.failure(ERROR_INVALID_IMAGE)

            // The extension is only png or jpg and follows the data URI type, for example
            // brivelix_<millis>.png.
            val fileName =
                "brivelix_${System.currentTimeMillis()}.${toImageExtension(mimeType)}"
            saveStream(
                context = context,
                inputStream = ByteArrayInputStream(bytes),
                fileName = fileName,
                mimeType = normalizeImageMimeType(mimeType),
            )
        }.getOrElse { throwable ->
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, "Failed to save Base64 image.")
            }
            WebFileOperationResult.failure(ERROR_SAVE_IMAGE_FAILED)
        }
    }

    private fun saveStream(
        context: Context,
        inputStream: InputStream,
        fileName: String,
        mimeType: String,
    ): WebFileOperationResult<Uri> {
        val values = createImageContentValues(fileName, mimeType)
        val contentResolver = context.applicationContext.contentResolver
        // If insert returns null there is no row to clean up, so this returns the failure
        // directly.
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: return WebFileOperationResult.failure(ERROR_SAVE_IMAGE_FAILED)

        return runCatching {
            // error() throws, and the catch below then deletes the row that was just inserted.
            val outputStream = contentResolver.openOutputStream(uri)
                ?: error(ERROR_SAVE_IMAGE_FAILED)
            // use closes both streams, including the HTTP response stream handed in by
            // saveUrlImage.
            outputStream.use { output -> inputStream.use { input -> input.copyTo(output) } }

            // Clearing IS_PENDING must come after the copy, so other apps see the image only once
            // its bytes are complete.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentResolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
            }
            WebFileOperationResult.success(uri)
        }.getOrElse { throwable ->
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, "Failed to write image media store output.")
            }
            // Removes the partly written or still-pending row so that a failed save leaves no
            // empty entry behind.
            contentResolver.delete(uri, null, null)
            WebFileOperationResult.failure(ERROR_SAVE_IMAGE_FAILED)
        }
    }

    /**
     * On Q and later the row gets a relative path and stays pending until saveStream clears it.
     * Earlier versions get an absolute DATA path instead.
     */
    private fun createImageContentValues(fileName: String, mimeType: String): ContentValues {
        return ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    "$DIRECTORY_PICTURES/$DIRECTORY_BRIVELIX",
                )
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            } else {
                val imageFile = File(
                    Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES),
                    "$DIRECTORY_BRIVELIX/$fileName",
                )
                // The directory is created ahead of insert, and the result of mkdirs is not
                // checked.
                imageFile.parentFile?.mkdirs()
                put(MediaStore.MediaColumns.DATA, imageFile.absolutePath)
            }
        }
    }

    private fun canWriteImage(context: Context): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED
    }

    private fun String.isHttpUrl(): Boolean {
        // A parse exception or a null scheme both give false, since equals on a null receiver
        // returns false.
        val uri = runCatching { Uri.parse(this) }.getOrElse { return false }
        return uri.scheme.equals(SCHEME_HTTP, ignoreCase = true) ||
            uri.scheme.equals(SCHEME_HTTPS, ignoreCase = true)
    }

    private fun resolveImageFileName(imageUrl: String, mimeType: String): String {
        val guessedName = URLUtil.guessFileName(imageUrl, null, mimeType)
            .substringAfterLast('/')
            .substringAfterLast('\\')
        // Spaces become underscores before the trim, so the trim strips only leading and trailing
        // dots. For example, "cat photo.png" becomes "cat_photo.png".
        val sanitized = guessedName
            .replace(UNSAFE_FILE_NAME_REGEX, "_")
            .trim('.', ' ')
        // A name with no dot gets an extension from the MIME type, so "photo" with image/png
        // becomes "photo.png".
        val fallbackName = if (sanitized.contains('.')) {
            sanitized
        } else {
            "$sanitized.${toImageExtension(mimeType)}"
        }
        // The millisecond prefix keeps repeated saves of the same URL apart, for example
        // <millis>_cat_photo.png.
        return "${System.currentTimeMillis()}_$fallbackName"
    }

    private fun extractBase64MimeType(value: String): String? {
        // The prefix check ignores case. For "data:image/png;base64,AAAA" this returns
        // "image/png"; without the separator it returns everything after "data:".
        if (!value.startsWith(DATA_URI_PREFIX, ignoreCase = true)) return null
        return value.substring(DATA_URI_PREFIX.length)
            .substringBefore(BASE64_SEPARATOR)
            .takeIf { it.isNotBlank() }
    }

    /**
     * Only PNG keeps its type. image/jpg, image/gif and any other type are stored as image/jpeg.
     */
    private fun normalizeImageMimeType(mimeType: String): String {
        return if (mimeType.lowercase(Locale.ROOT) == MIME_PNG) MIME_PNG else MIME_JPEG
    }

    private fun toImageExtension(mimeType: String): String {
        return if (mimeType.lowercase(Locale.ROOT) == MIME_PNG) EXT_PNG else EXT_JPG
    }

    private companion object {
        const val TAG = "WebImageSaver"
        const val TYPE_URL = "URL"
        const val TYPE_BASE64 = "BASE64"
        const val DIRECTORY_BRIVELIX = "Brivelix"
        /**
         * Connect and read each time out after 15 seconds.
         */
        const val CONNECT_TIMEOUT_MILLIS = 15_000
        const val READ_TIMEOUT_MILLIS = 15_000
        const val SCHEME_HTTP = "http"
        const val SCHEME_HTTPS = "https"
        const val DATA_URI_PREFIX = "data:"
        const val BASE64_SEPARATOR = ";base64,"
        const val MIME_JPEG = "image/jpeg"
        const val MIME_JPG = "image/jpg"
        const val MIME_PNG = "image/png"
        const val EXT_JPG = "jpg"
        const val EXT_PNG = "png"
        const val ERROR_PERMISSION_DENIED = "storage permission denied"
        const val ERROR_UNSUPPORTED_IMAGE_TYPE = "unsupported image type"
        const val ERROR_INVALID_IMAGE = "invalid image"
        const val ERROR_DOWNLOAD_IMAGE_FAILED = "download image failed"
        const val ERROR_SAVE_IMAGE_FAILED = "save image failed"
        val DIRECTORY_PICTURES: String = Environment.DIRECTORY_PICTURES
        val HTTP_SUCCESS_RANGE = 200..299
        /**
         * Matches any character other than an ASCII letter, a digit, a dot, an underscore or a
         * hyphen.
         */
        val UNSAFE_FILE_NAME_REGEX = Regex("[^A-Za-z0-9._-]")
    }
}
