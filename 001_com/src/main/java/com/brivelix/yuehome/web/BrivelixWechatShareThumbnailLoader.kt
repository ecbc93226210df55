/*
 * Produces a share thumbnail as PNG or JPEG bytes of at most 32768 bytes. load has Glide decode
 * the image URL into a bitmap fitted within 150×150 pixels. When the URL is empty, or on any
 * non-cancellation failure, it loads the bundled brand logo drawable instead. compressThumbnail
 * tries lossless PNG first, then JPEG at falling quality.
 */
package com.brivelix.yuehome.web

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.brivelix.common.R
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import java.io.ByteArrayOutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

/** 加载微信分享缩略图，失败时回退到品牌 Logo。 */
object BrivelixWechatShareThumbnailLoader {

    /**
     * Runs on the IO dispatcher because loadThumbnail blocks on Glide's future. The fallback logo
     * load sits outside the try, so if the logo fails or cannot fit the limit, that exception
     * reaches the caller.
     */
    suspend fun load(context: Context, imageUrl: String): ByteArray = withContext(Dispatchers.IO) {
        val requestManager = Glide.with(context.applicationContext)
        val resolvedUrl = imageUrl.trim()
        if (resolvedUrl.isEmpty()) {
            return@withContext loadThumbnail(requestManager, R.drawable.common_app_brand_logo)
        }
        try {
            loadThumbnail(requestManager, resolvedUrl)
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(
                    writers,
                    QuillLevel.WARN,
                    TAG,
                    null,
                    "Wechat thumbnail load failed; using brand logo. cause=${throwable.javaClass.simpleName}."
                )
            }
            loadThumbnail(requestManager, R.drawable.common_app_brand_logo)
        }
    }

    private suspend fun loadThumbnail(
        requestManager: RequestManager,
        model: Any
    ): ByteArray {
        val target = requestManager.asBitmap()
            .load(model)
            .fitCenter()
            // Keep a software bitmap for compress() and Canvas drawing.
            .disallowHardwareConfig()
            .timeout(LOAD_TIMEOUT_MILLIS.toInt())
            .submit(THUMB_SIZE_PX, THUMB_SIZE_PX)
        try {
            // runInterruptible lets coroutine cancellation interrupt the blocking get. The clear
            // in finally hands the bitmap back to Glide, so compression must finish before this
            // method returns.
            val bitmap = runInterruptible {
                target.get(LOAD_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
            }
            return compressThumbnail(bitmap)
        } finally {
            requestManager.clear(target)
        }
    }

    private fun compressThumbnail(bitmap: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, output) &&
            output.size() in 1..THUMB_MAX_BYTES
        ) {
            return output.toByteArray()
        }
        // RGB_565 has no alpha channel, so the canvas is filled white before drawing, which gives
        // transparent areas a white background.
        val opaque = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height,
            Bitmap.Config.RGB_565
        )
        try {
            Canvas(opaque).apply {
                drawColor(Color.WHITE)
                drawBitmap(bitmap, 0f, 0f, null)
            }
            // Tries quality 90, 80 and so on down to 30, seven attempts, resetting the buffer each
            // time. If none fits, error throws IllegalStateException; for a URL load, load turns
            // that into the logo fallback.
            for (quality in 90 downTo 30 step 10) {
                output.reset()
                if (opaque.compress(Bitmap.CompressFormat.JPEG, quality, output) &&
                    output.size() in 1..THUMB_MAX_BYTES
                ) {
                    return output.toByteArray()
                }
            }
        } finally {
            opaque.recycle()
        }
        error("Wechat thumbnail cannot fit the size limit.")
    }

    private const val LOAD_TIMEOUT_MILLIS = 5_000L
    private const val TAG = "WechatShareThumbnail"
    private const val THUMB_MAX_BYTES = 32 * 1024
    private const val THUMB_SIZE_PX = 150
}
