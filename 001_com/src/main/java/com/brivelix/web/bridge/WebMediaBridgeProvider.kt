/*
 * Exposes a "selectMedia" bridge method that lets web content pick images or videos through the
 * PicChooser gallery and get them back as a JSON array of Base64 items. Each call is parsed,
 * claims an atomic busy flag and is stored as the pending request. It then either goes through a
 * runtime permission prompt, whose result resumes that same pending request, or launches the
 * gallery directly. Picked media are converted on a single shared background thread under per-item
 * and total size caps. Each cancel, error or success path ends in finishSelecting, which clears
 * the pending request and releases the flag.
 */
package com.brivelix.web.bridge

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.web.media.WebGlideImageEngine
import com.brivelix.web.media.WebImageFileCompressEngine
import com.brivelix.web.media.WebImageFileCropEngine
import com.brivelix.web.media.WebMediaBase64Converter
import com.brivelix.web.media.WebSelectMediaRequest
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.util.ArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject
import spa.lyh.cn.chooser.PicChooser

/**
 * Both the crop engine and the permission launcher are set up against the activity during
 * construction, and registerForActivityResult requires this to happen before the activity reaches
 * STARTED.
 */
class WebMediaBridgeProvider(
    activity: ComponentActivity,
    private val base64Converter: WebMediaBase64Converter = WebMediaBase64Converter()
) : WebBridgeProvider {
    /**
     * Bundles the originating context, parsed request and callback so the permission result can
     * resume the exact call that triggered the prompt.
     */
    private data class PendingSelectMedia(
        val context: WebBridgeContext,
        val request: WebSelectMediaRequest,
        val callback: WebBridgeCallback
    )

    private val cropEngine = WebImageFileCropEngine().initResultLauncher(activity)
    /**
     * Non-null only while a selection is in flight; finishSelecting resets it.
     */
    private var pendingRequest: PendingSelectMedia? = null
    private val permissionLauncher: ActivityResultLauncher<Array<String>> = activity.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val request = pendingRequest
        // With no pending request there is no caller to answer, so only the busy flag is released.
        if (request == null) {
            selecting.set(false)
            return@registerForActivityResult
        }
        if (!hasGrantedMediaPermission(request.request, permissions)) {
            request.callback.error("storage permission denied")
            finishSelecting()
            return@registerForActivityResult
        }
        launchSelectMedia(request)
    }
    /**
     * selectMedia claims this with compareAndSet and finishSelecting releases it. It is declared
     * after the launcher but only read inside its callback, which runs after construction has
     * finished.
     */
    private val selecting = AtomicBoolean(false)

    override fun register(registry: WebBridgeRegistry) {
        registry.register(method = METHOD_SELECT_MEDIA, version = VERSION_SELECT_MEDIA) { context, args, callback ->
            selectMedia(context, args, callback)
        }
    }

    /**
     * A non-null return reports a failure found before anything is launched; null means the answer
     * will arrive later through the callback.
     */
    private fun selectMedia(
        context: WebBridgeContext,
        args: String?,
        callback: WebBridgeCallback
    ): WebBridgeResult? {
        if (context.activity.isFinishing || context.activity.isDestroyed) {
            return WebBridgeResult.error(message = "web container unavailable")
        }
        // Null or blank args become an empty JSON object, leaving defaults to
        // WebSelectMediaRequest.fromJson; text that is not a JSON object is rejected here.
        val jsonArgs = parseJsonArgs(args) ?: return invalidArgument("invalid arguments")
        val request = WebSelectMediaRequest.fromJson(jsonArgs) ?: return invalidArgument("invalid arguments")
        // A second call while one is running gets "select media busy" and leaves the first call's
        // state untouched.
        if (!selecting.compareAndSet(false, true)) {
            return WebBridgeResult.error(message = "select media busy")
        }
        val pendingRequest = PendingSelectMedia(context, request, callback)
        this.pendingRequest = pendingRequest
        val requiredPermissions = requiredMediaPermissions(request)
        // Example: on API 33 in image mode without READ_MEDIA_IMAGES, the prompt is shown and null
        // is returned; the launcher callback later continues with the stored request.
        if (requiredPermissions.isNotEmpty() && !hasMediaPermission(context, requiredPermissions)) {
            permissionLauncher.launch(requiredPermissions)
            return null
        }
        launchSelectMedia(pendingRequest)
        return null
    }

    /**
     * Configures PicChooser from the request; the crop and compress engines are attached only when
     * their flags are set.
     */
    private fun launchSelectMedia(pendingRequest: PendingSelectMedia) {
        val context = pendingRequest.context
        val request = pendingRequest.request
        val callback = pendingRequest.callback
        try {
            PicChooser.with(context.activity)
                .setImageEngine(WebGlideImageEngine.create())
                .openGallery(request.chooseMode)
                .isGif(request.isGif)
                .setSelectionMode(request.mode)
                .setMaxSelectNum(request.maxSelectNum)
                .setCropEngine(if (request.crop) cropEngine else null)
                .setCompressEngine(if (request.compress) WebImageFileCompressEngine() else null)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        // A null or empty result is reported the same way as an explicit cancel.
                        val mediaList = result.orEmpty().filterNotNull()
                        if (mediaList.isEmpty()) {
                            callback.error("select media cancelled")
                            finishSelecting()
                            return
                        }
                        // Base64 conversion is moved off the result callback onto the
                        // single-worker executor, so batches from successive calls convert one
                        // after another.
                        convertExecutor.execute {
                            convertAndCallback(context, mediaList, callback)
                        }
                    }

                    override fun onCancel() {
                        callback.error("select media cancelled")
                        finishSelecting()
                    }
                })
        } catch (throwable: Throwable) {
            // Logging happens only when some writer accepts ERROR for this tag; the caller always
            // gets a generic failure and the flag is released.
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(
                    writers,
                    QuillLevel.ERROR,
                    TAG,
                    throwable,
                    "Failed to launch web media selector."
                )
            }
            callback.error("select media failed")
            finishSelecting()
        }
    }

    /**
     * Converts items in order, each capped by the converter at 10 MiB, while a running raw-size
     * estimate is checked against 30 MiB. Example: three items with Base64 length 16,000,000 each
     * estimate 12,000,000 bytes, so the total reaches 36,000,000 > 31,457,280 at the third item
     * and "media too large" is sent.
     */
    private fun convertAndCallback(
        context: WebBridgeContext,
        mediaList: List<LocalMedia>,
        callback: WebBridgeCallback
    ) {
        try {
            val result = JSONArray()
            var totalBytes = 0L
            mediaList.forEach { media ->
                val item = base64Converter.convert(
                    context.activity,
                    media.availablePath.orEmpty(),
                    MAX_SINGLE_MEDIA_BYTES
                )
                if (item == null) {
                    callback.error("convert media failed")
                    // This is a non-local return out of forEach that leaves the whole method, so
                    // only one error is sent and the finally block still runs.
                    return
                }
                totalBytes += estimateRawBytes(item)
                if (totalBytes > MAX_TOTAL_MEDIA_BYTES) {
                    callback.error("media too large")
                    return
                }
                result.put(item)
            }
            callback.success(result)
        } finally {
            finishSelecting()
        }
    }

    /**
     * On API 34+, the partial-access grant alone is enough. Otherwise every other required
     * permission must be granted, and the partial-access entry is filtered out so it is never
     * demanded by itself.
     */
    private fun hasMediaPermission(context: WebBridgeContext, permissions: Array<String>): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            ContextCompat.checkSelfPermission(
                context.activity,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        }
        val permissionsToCheck = permissions.filter { it != Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED }
        return permissionsToCheck.isEmpty() || permissionsToCheck.all {
            ContextCompat.checkSelfPermission(context.activity, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Applies the same rule to the launcher's result map; a missing key counts as denied.
     */
    private fun hasGrantedMediaPermission(
        request: WebSelectMediaRequest,
        permissions: Map<String, Boolean>
    ): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            permissions[Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED] == true
        ) {
            return true
        }
        val permissionsToCheck = requiredMediaPermissions(request).filter {
            it != Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
        }
        return permissionsToCheck.isEmpty() || permissionsToCheck.all {
            permissions[it] == true
        }
    }

    /**
     * Chooses permissions by API level and chooseMode. API 34+ adds the partial-access permission,
     * API 33 uses the per-type media permissions, and older versions use READ_EXTERNAL_STORAGE.
     * Any mode other than 1 or 2 asks for both images and video.
     */
    private fun requiredMediaPermissions(request: WebSelectMediaRequest): Array<String> {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> when (request.chooseMode) {
                CHOOSE_MODE_IMAGE -> arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                )

                CHOOSE_MODE_VIDEO -> arrayOf(
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                )

                else -> arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                )
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> when (request.chooseMode) {
                CHOOSE_MODE_IMAGE -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
                CHOOSE_MODE_VIDEO -> arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
                else -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
            }

            else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    // Base64 encodes every 3 raw bytes as 4 characters.
    private fun estimateRawBytes(base64: String): Long {
        // Example: a length of 4,000 gives 3,000. Padding is not subtracted, so the result can
        // overstate the raw size by up to two bytes.
        return base64.length * 3L / 4L
    }

    /**
     * The pending request is cleared before the flag is released; in the reverse order, a new call
     * claimed in between could have its freshly stored request wiped.
     */
    private fun finishSelecting() {
        pendingRequest = null
        selecting.set(false)
    }

    private fun parseJsonArgs(args: String?): JSONObject? {
        val text = args?.trim().orEmpty()
        if (text.isEmpty()) {
            return JSONObject()
        }
        // Arrays and bare values yield null, which selectMedia reports as an invalid argument.
        if (!text.startsWith("{")) {
            return null
        }
        return try {
            JSONObject(text)
        } catch (e: Throwable) {
            null
        }
    }

    private fun invalidArgument(message: String): WebBridgeResult {
        return WebBridgeResult.error(CODE_INVALID_ARGUMENT, message)
    }

    companion object {
        private const val TAG = "WebMediaBridgeProvider"
        private const val METHOD_SELECT_MEDIA = "selectMedia"
        private const val VERSION_SELECT_MEDIA = "1.0.0"
        private const val CODE_INVALID_ARGUMENT = 4001
        private const val CHOOSE_MODE_IMAGE = 1
        private const val CHOOSE_MODE_VIDEO = 2
        /**
         * These are 10,485,760 and 31,457,280 bytes respectively.
         */
        private const val MAX_SINGLE_MEDIA_BYTES = 10L * 1024L * 1024L
        private const val MAX_TOTAL_MEDIA_BYTES = 30L * 1024L * 1024L
        /**
         * One worker with an unbounded queue, shared by every provider instance; core thread
         * timeout lets the worker exit after 30 idle seconds.
         */
        private val convertExecutor = ThreadPoolExecutor(
            1,
            1,
            30L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue()
        ).apply {
            allowCoreThreadTimeOut(true)
        }
    }
}
