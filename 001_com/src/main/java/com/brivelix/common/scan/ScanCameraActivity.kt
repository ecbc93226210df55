/*
 * Provides a QR scanning screen on top of the zxing camera scan base class, with two input paths.
 * Live preview frames are analysed for QR codes, or the user picks a gallery image, which is
 * decoded off the main thread and read by ScanBitmapParser. Both paths end in finishWithSuccess or
 * finishWithFailure, which put a string extra on the result Intent and close the activity. The
 * resultDispatched and parsingImage flags ensure only one result is delivered and stop a second
 * pick from starting while one is being parsed. Live analysis is paused before the picker opens
 * and resumes only if no image comes back.
 */
package com.brivelix.common.scan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.brivelix.common.R
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.google.zxing.Result
import com.king.camera.scan.AnalyzeResult
import com.king.camera.scan.CameraScan
import com.king.camera.scan.analyze.Analyzer
import com.king.zxing.BarcodeCameraScanActivity
import com.king.zxing.DecodeConfig
import com.king.zxing.DecodeFormatManager
import com.king.zxing.analyze.MultiFormatAnalyzer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ScanCameraActivity : BarcodeCameraScanActivity() {

    /**
     * True from an accepted image selection until its background parse returns, so openAlbum
     * ignores taps in the meantime.
     */
    private var parsingImage = false
    /**
     * Set just before a result is written; each entry point checks it so late frame callbacks or
     * picker results cannot overwrite the result or finish twice.
     */
    private var resultDispatched = false

    override fun getLayoutId(): Int = R.layout.common_scan_camera

    override fun getPreviewViewId(): Int = R.id.previewView

    override fun getViewfinderViewId(): Int = R.id.viewfinderView

    override fun getFlashlightId(): Int = R.id.ivFlashlight

    override fun initUI() {
        super.initUI()
        findViewById<View?>(R.id.common_scan_back)?.setOnClickListener {
            finish()
        }
        findViewById<View?>(R.id.common_scan_album)?.setOnClickListener {
            openAlbum()
        }
    }

    override fun initCameraScan(cameraScan: CameraScan<Result>) {
        super.initCameraScan(cameraScan)
        cameraScan.setVibrate(true)
        cameraScan.setPlayBeep(true)
    }

    /**
     * Decodes only QR codes, and only inside a centred area with ratio 0.8 and no offset, not the
     * whole frame.
     */
    override fun createAnalyzer(): Analyzer<Result> {
        val decodeConfig = DecodeConfig()
            .setHints(DecodeFormatManager.QR_CODE_HINTS)
            .setFullAreaScan(false)
            .setAreaRectRatio(0.8f)
            .setAreaRectVerticalOffset(0)
            .setAreaRectHorizontalOffset(0)
        return MultiFormatAnalyzer(decodeConfig)
    }

    override fun onScanResultCallback(result: AnalyzeResult<Result>) {
        if (resultDispatched) {
            return
        }
        // Stops frame analysis so no further callbacks arrive while the activity is finishing.
        getCameraScan().setAnalyzeImage(false)
        finishWithSuccess(result.result.text)
    }

    /**
     * Registered in a property initializer, so registration happens before the activity is
     * started, as the Activity Result API requires.
     */
    private val imagePickerLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            handleSelectedImage(uri)
        }

    private fun openAlbum() {
        if (parsingImage || resultDispatched) {
            return
        }
        // Pausing analysis keeps a live scan from finishing the activity while the picker is open.
        getCameraScan().setAnalyzeImage(false)
        imagePickerLauncher.launch(IMAGE_MIME_TYPE)
    }

    private fun handleSelectedImage(imageUri: Uri?) {
        if (resultDispatched) {
            return
        }

        // A null URI means the picker was dismissed without a choice, so live scanning resumes.
        if (imageUri == null) {
            Toast.makeText(this, R.string.common_scan_image_missing, Toast.LENGTH_SHORT).show()
            getCameraScan().setAnalyzeImage(true)
            return
        }

        parsingImage = true
        setAlbumEnabled(false)

        // Because the coroutine runs in lifecycleScope, it is cancelled if the activity is
        // destroyed before the parse ends.
        lifecycleScope.launch {
            val parseResult = withContext(Dispatchers.IO) {
                parseSelectedImage(imageUri)
            }

            // Back on the main thread here, so the flag and the view can be changed safely.
            parsingImage = false
            setAlbumEnabled(true)

            when (parseResult) {
                ImageParseResult.ImageLoadFailed -> {
                    val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
                    if (writers.isNotEmpty()) {
                        Quill.publish(writers, QuillLevel.WARN, TAG, null, "Load QR image failed.")
                    }
                    finishWithFailure(getString(R.string.common_scan_image_load_failed))
                }

                ImageParseResult.ParseFailed -> {
                    val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
                    if (writers.isNotEmpty()) {
                        Quill.publish(writers, QuillLevel.WARN, TAG, null, "Parse QR image failed.")
                    }
                    finishWithFailure(getString(R.string.common_scan_image_parse_failed))
                }

                ImageParseResult.QrNotFound -> {
                    finishWithFailure(getString(R.string.common_scan_qr_not_found))
                }

                is ImageParseResult.Success -> {
                    // A decoded code that is empty or whitespace only is reported as a failure,
                    // not a success.
                    if (parseResult.content.isBlank()) {
                        finishWithFailure(getString(R.string.common_scan_empty_result))
                    } else {
                        finishWithSuccess(parseResult.content)
                    }
                }
            }
        }
    }

    /**
     * Runs on the IO dispatcher. A null bitmap maps to ImageLoadFailed, a null parse to
     * QrNotFound, and any thrown exception to ParseFailed.
     */
    private fun parseSelectedImage(imageUri: Uri): ImageParseResult {
        return try {
            val bitmap = decodeSelectedBitmap(imageUri) ?: return ImageParseResult.ImageLoadFailed
            val text = ScanBitmapParser.parse(bitmap) ?: return ImageParseResult.QrNotFound
            ImageParseResult.Success(text)
        } catch (error: Exception) {
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, error, "Parse selected QR image failed.")
            }
            ImageParseResult.ParseFailed
        }
    }

    private fun decodeSelectedBitmap(imageUri: Uri): Bitmap? {
        // The whole stream is read into memory so the bytes can be decoded twice. An open error or
        // a null stream ends with null.
        val bytes = try {
            contentResolver.openInputStream(imageUri)?.use { input ->
                input.readBytes()
            }
        } catch (error: Exception) {
            null
        } ?: return null

        if (bytes.isEmpty()) {
            return null
        }

        // First pass only reads the image dimensions.
        val boundsOptions = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, boundsOptions)

        val width = boundsOptions.outWidth
        val height = boundsOptions.outHeight
        // The bounds pass leaves non-positive sizes when the bytes are not a decodable image.
        if (width <= 0 || height <= 0) {
            return null
        }

        val decodeOptions = BitmapFactory.Options().apply {
            inSampleSize = calculateInSampleSize(width, height)
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, decodeOptions)
    }

    // Doubles the sample size until both sides fit within MAX_DECODE_BITMAP_SIDE.
    private fun calculateInSampleSize(width: Int, height: Int): Int {
        // For 4000x3000, a size of 2 gives 2000x1500, still above 1600, and 4 gives 1000x750, so 4
        // is returned. An image already within the limit gets 1.
        var sampleSize = 1
        var currentWidth = width
        var currentHeight = height
        while (currentWidth > MAX_DECODE_BITMAP_SIDE || currentHeight > MAX_DECODE_BITMAP_SIDE) {
            sampleSize *= 2
            currentWidth = width / sampleSize
            currentHeight = height / sampleSize
        }
        return sampleSize
    }

    /**
     * The caller reads the text from the SCAN_RESULT extra with RESULT_OK.
     */
    private fun finishWithSuccess(result: String) {
        resultDispatched = true
        val data = Intent().apply {
            putExtra("com.brivelix.common.scan.extra.SCAN_RESULT", result)
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * A failure comes back as RESULT_CANCELED with a user-facing message in the ERROR_MESSAGE
     * extra.
     */
    private fun finishWithFailure(message: String) {
        resultDispatched = true
        val data = Intent().apply {
            putExtra("com.brivelix.common.scan.extra.ERROR_MESSAGE", message)
        }
        setResult(Activity.RESULT_CANCELED, data)
        finish()
    }

    private fun setAlbumEnabled(enabled: Boolean) {
        findViewById<View?>(R.id.common_scan_album)?.isEnabled = enabled
    }

    /**
     * The outcome of one image parse, produced on the IO thread and handled on the main thread.
     */
    private sealed interface ImageParseResult {
        data class Success(val content: String) : ImageParseResult
        data object QrNotFound : ImageParseResult
        data object ImageLoadFailed : ImageParseResult
        data object ParseFailed : ImageParseResult
    }

    private companion object {
        private const val TAG = "ScanCameraActivity"
        private const val IMAGE_MIME_TYPE = "image/*"
        /**
         * The longest side, in pixels, allowed for a decoded gallery bitmap before downsampling.
         */
        private const val MAX_DECODE_BITMAP_SIDE = 1600
    }
}
