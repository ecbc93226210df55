/*
 * Compresses images that the picker hands over, one URI at a time, and reports for each either a
 * new file path or null. The compression first reads only the image size, then picks a
 * power-of-two sample size, and writes the decoded bitmap as JPEG into the cache.
 */
package com.brivelix.web.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import java.io.File
import java.util.ArrayList

/**
 * Re-encodes picked images larger than [MIN_COMPRESS_BYTES] as JPEG no wider or taller than
 * [MAX_SIDE]; anything else (videos, small or unreadable files) is passed on unchanged.
 */
class WebImageFileCompressEngine : CompressFileEngine {

    override fun onStartCompress(
        context: Context,
        source: ArrayList<Uri>,
        call: OnKeyValueResultCallbackListener,
    ) {
        // Each result is keyed by the source URI's string, and any exception becomes null for that
        // URI only.
        source.forEach { uri ->
            call.onCallback(uri.toString(), runCatching { compress(context, uri) }.getOrNull())
        }
    }

    private fun compress(context: Context, uri: Uri): String? {
        val resolver = context.contentResolver
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
        // A file under 100 KiB (102,400 bytes) is not decoded at all.
        if (bytes.size < MIN_COMPRESS_BYTES) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        // A bounds-only decode of bytes that are not an image leaves the size non-positive.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sampleSize = 1
        // For 4000x3000 the sample size doubles from 1 to 2 (2000 is still above 1920) and then to
        // 4, which decodes to about 1000x750.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) sampleSize *= 2
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: return null
        // The cache subdirectory is created on demand, and the nanoTime name gives each output its
        // own file.
        val target = File(File(context.cacheDir, DIRECTORY).apply { mkdirs() }, "${System.nanoTime()}.jpg")
        target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        bitmap.recycle()
        return target.absolutePath
    }

    private companion object {
        const val DIRECTORY = "web_media_compress"
        const val MIN_COMPRESS_BYTES = 100 * 1024
        const val MAX_SIDE = 1920
        const val QUALITY = 80
    }
}
