/*
 * Turns a content URI, file URI or plain filesystem path into a Base64 string with no line breaks.
 * It returns null for blank input, a missing or non-regular file, data larger than maxBytes, or
 * any thrown exception. Content URIs are streamed through readLimitedBytes, so the size is checked
 * while reading. File paths have their length checked before the whole file is read. Failures are
 * published through Quill only when an ERROR writer exists for the tag.
 */
package com.brivelix.web.media

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream

class WebMediaBase64Converter {

    /**
     * maxBytes defaults to 10 * 1024 * 1024 = 10,485,760 bytes. A `return null` inside runCatching
     * exits convert directly.
     */
    fun convert(context: Context, path: String, maxBytes: Long = DEFAULT_MAX_BYTES): String? {
        val normalizedPath = path.trim()
        if (normalizedPath.isBlank()) return null

        return runCatching {
            when {
                // Prefix matching ignores case, so "CONTENT:" is streamed as well. A null stream
                // from openInputStream yields null.
                normalizedPath.startsWith(SCHEME_CONTENT, ignoreCase = true) -> {
                    val uri = Uri.parse(normalizedPath)
                    context.contentResolver.openInputStream(uri)?.use { input ->
                        readLimitedBytes(input, maxBytes)?.let { bytes ->
                            Base64.encodeToString(bytes, Base64.NO_WRAP)
                        }
                    }
                }

                normalizedPath.startsWith(SCHEME_FILE, ignoreCase = true) -> {
                    val uri = Uri.parse(normalizedPath)
                    val file = File(uri.path ?: "")
                    // A file exactly maxBytes long is accepted, since only a length above the
                    // limit is rejected.
                    if (!file.exists() || !file.isFile || file.length() > maxBytes) return null
                    Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                }

                else -> {
                    // Any path without either prefix is read as a raw filesystem path.
                    val file = File(normalizedPath)
                    if (!file.exists() || !file.isFile || file.length() > maxBytes) return null
                    Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                }
            }
        }.onFailure {
            Quill.selectWriters(QuillLevel.ERROR, TAG).takeIf { writers ->
                writers.isNotEmpty()
            }?.let { writers ->
                Quill.publish(writers, QuillLevel.ERROR, TAG, it, "Failed to convert web media to base64.")
            }
        }.getOrNull()
    }

    /**
     * Reads until end of stream and returns null once the running total passes maxBytes. For
     * example, 12000 bytes with maxBytes 10000 reads 8192 (kept), then 3808, and the total of
     * 12000 returns null.
     */
    private fun readLimitedBytes(input: InputStream, maxBytes: Long): ByteArray? {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var readBytes = 0L

        while (true) {
            val count = input.read(buffer)
            if (count < 0) break
            readBytes += count
            if (readBytes > maxBytes) return null
            output.write(buffer, 0, count)
        }

        return output.toByteArray()
    }

    private companion object {
        private const val TAG = "WebMediaBase64Converter"
        private const val SCHEME_CONTENT = "content:"
        private const val SCHEME_FILE = "file:"
        private const val DEFAULT_BUFFER_SIZE = 8 * 1024
        private const val DEFAULT_MAX_BYTES = 10 * 1024 * 1024L
    }
}
