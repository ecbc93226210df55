package com.brivelix.common.scan

import android.graphics.Bitmap
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import com.google.zxing.Binarizer
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.king.zxing.DecodeFormatManager

/**
 * Decodes a QR code from a bitmap.
 */
internal object ScanBitmapParser {

    private const val TAG = "ScanBitmapParser"

    private const val ROTATION_90 = 90f
    private const val ROTATION_180 = 180f
    private const val ROTATION_270 = 270f
    private val ROTATION_DEGREES = floatArrayOf(ROTATION_90, ROTATION_180, ROTATION_270)

    /**
     * Limits decode work while keeping enough detail for common QR photos.
     */
    private const val MAX_BITMAP_SIDE = 800
    private const val MIN_BITMAP_SIDE = 1

    /**
     * Returns the decoded QR text, or null when ZXing cannot find a readable code.
     */
    fun parse(bitmap: Bitmap): String? {
        // A recycled or zero-sized bitmap has no pixels to read, so no reader is tried.
        if (bitmap.isRecycled || bitmap.width <= 0 || bitmap.height <= 0) return null

        val preprocessedBitmap = preprocessBitmap(bitmap)

        // First decode the (possibly downscaled) bitmap.
        val primary = decodeBitmap(preprocessedBitmap)
        if (primary != null) {
            return primary
        }

        // When the downscaled copy fails, retry with the original bitmap.
        if (preprocessedBitmap !== bitmap) {
            // The identity check is true only when a scaled copy was made. Otherwise the original
            // already went through the full chain.
            return decodeBitmap(bitmap)
        }

        return null
    }

    /**
     * Scales oversized bitmaps before ZXing reads their pixels.
     */
    private fun preprocessBitmap(bitmap: Bitmap): Bitmap {
        val maxSide = maxOf(bitmap.width, bitmap.height)
        if (maxSide <= MAX_BITMAP_SIDE) return bitmap

        // Example: 4000x3000 gives scale 0.2 and a 800x600 copy.
        val scale = MAX_BITMAP_SIDE.toFloat() / maxSide.toFloat()
        // A thin bitmap such as 4000x2 would scale to height 0 (2 * 0.2 = 0.4). createScaledBitmap
        // rejects that, so each side is kept at least 1.
        val targetWidth = (bitmap.width * scale).toInt().coerceAtLeast(MIN_BITMAP_SIDE)
        val targetHeight = (bitmap.height * scale).toInt().coerceAtLeast(MIN_BITMAP_SIDE)
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
    }

    /**
     * Tries several readers on the upright bitmap, then on its rotations,
     * stopping at first success.
     */
    private fun decodeBitmap(bitmap: Bitmap): String? {
        // Readers run from narrowest to broadest. Rotations, which allocate new bitmaps, are tried
        // only after every upright attempt fails. Each attempt copies the pixels again.
        return decodeWithQrReader(bitmap, ::GlobalHistogramBinarizer)
            ?: decodeWithQrReader(bitmap, ::HybridBinarizer)
            ?: decodeWithMultiFormatReader(bitmap, DecodeFormatManager.QR_CODE_HINTS)
            ?: decodeWithMultiFormatReader(bitmap, DecodeFormatManager.ALL_HINTS)
            ?: decodeWithMultiFormatReader(bitmap, null)
            ?: decodeRotatedBitmap(bitmap)
    }

    /**
     * Rotates the bitmap by 90°, 180°, and 270°, then decodes each rotation.
     */
    private fun decodeRotatedBitmap(bitmap: Bitmap): String? {
        for (degrees in ROTATION_DEGREES) {
            val rotatedBitmap = rotateBitmap(bitmap, degrees)
            val result = decodeWithQrReader(rotatedBitmap, ::GlobalHistogramBinarizer)
                ?: decodeWithQrReader(rotatedBitmap, ::HybridBinarizer)
                ?: decodeWithMultiFormatReader(rotatedBitmap, DecodeFormatManager.QR_CODE_HINTS)
                ?: decodeWithMultiFormatReader(rotatedBitmap, DecodeFormatManager.ALL_HINTS)
                ?: decodeWithMultiFormatReader(rotatedBitmap, null)
            if (result != null) {
                return result
            }
        }
        return null
    }

    /**
     * Uses ZXing's dedicated QR reader.
     */
    private fun decodeWithQrReader(
        bitmap: Bitmap,
        binarizer: (LuminanceSource) -> Binarizer
    ): String? {
        return decodeSafely(stage = "QR reader") {
            QRCodeReader()
                .decode(bitmap.createBinaryBitmap(binarizer))
                .text
        }
    }

    /**
     * Uses ZXing's multi-format reader, optionally restricted by [hints].
     */
    private fun decodeWithMultiFormatReader(
        bitmap: Bitmap,
        hints: Map<DecodeHintType, *>?
    ): String? {
        return decodeSafely(stage = "multi-format reader") {
            MultiFormatReader()
                .apply {
                    // With null hints the reader keeps its default format set.
                    hints?.let { this.setHints(it) }
                }
                .decodeWithState(bitmap.createBinaryBitmap(::GlobalHistogramBinarizer))
                .text
        }
    }

    /**
     * Converts Android pixels into ZXing's RGB luminance representation.
     */
    private fun Bitmap.createBinaryBitmap(
        binarizer: (LuminanceSource) -> Binarizer
    ): BinaryBitmap {
        // One Int per pixel: an 800x800 bitmap needs 640,000 entries. The unscaled fallback can
        // need far more.
        val pixels = IntArray(width * height)
        getPixels(pixels, 0, width, 0, 0, width, height)

        val source = RGBLuminanceSource(width, height, pixels)
        return BinaryBitmap(binarizer(source))
    }

    private fun decodeSafely(
        stage: String,
        block: () -> String?
    ): String? {
        // ReaderException is not a RuntimeException, so ordinary misses and unexpected errors take
        // separate branches. Both return null so the next stage still runs.
        return try {
            block()
        } catch (ignored: ReaderException) {
            // ZXing raises ordinary detection misses as exceptions; keep them quiet
            // because they are expected for images without a readable code.
            null
        } catch (error: RuntimeException) {
            val level = QuillLevel.DEBUG
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            // The message is only built when some writer accepts this level.
            if (writers.isNotEmpty()) {
                val message = try {
                    "Decode QR bitmap failed, stage=$stage."
                } catch (failure: Throwable) {
                    Quill.publish(
                        writers,
                        level,
                        TAG,
                        Quill.preserveOriginalThrowable(failure, error),
                        Quill.messageSupplierFailureMessage(error)
                    )
                    return null
                }
                Quill.publish(writers, level, TAG, error, message)
            }
            null
        }
    }

    /**
     * Rotates the bitmap by the given degrees, producing a new Bitmap for the decoder.
     * 90° / 270° output swaps width and height; 180° keeps the same dimensions.
     */
    private fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val inputPixels = IntArray(width * height)
        bitmap.getPixels(inputPixels, 0, width, 0, 0, width, height)

        // A 90 or 270 degree turn of a 4x3 input gives a 3x4 output.
        val outWidth = if (degrees == ROTATION_180) width else height
        val outHeight = if (degrees == ROTATION_180) height else width
        val outPixels = IntArray(outWidth * outHeight)

        for (y in 0 until height) {
            for (x in 0 until width) {
                val color = inputPixels[y * width + x]
                val (outX, outY) = when (degrees) {
                    // Clockwise: with a 4x3 input, pixel (0,0) lands at (2,0), the top-right
                    // corner.
                    ROTATION_90 -> (outWidth - y - 1) to x
                    ROTATION_180 -> (width - x - 1) to (height - y - 1)
                    // Counter-clockwise: with a 4x3 input, pixel (0,0) lands at (0,3), the
                    // bottom-left corner.
                    ROTATION_270 -> y to (outHeight - x - 1)
                    else -> x to y
                }
                outPixels[outY * outWidth + outX] = color
            }
        }

        // ARGB_8888 matches the packed ARGB ints returned by getPixels.
        return Bitmap.createBitmap(outPixels, outWidth, outHeight, Bitmap.Config.ARGB_8888)
    }
}
