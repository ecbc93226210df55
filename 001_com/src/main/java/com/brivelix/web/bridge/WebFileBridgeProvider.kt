/*
 * Exposes file download, file opening, download-status lookup and image saving to web pages
 * through a bridge registry. Three handlers return a WebBridgeResult right away, while saveImage
 * returns null and reports later through its callback from one background thread. Arguments come
 * in as raw strings and are parsed loosely into a JSONObject or a list of URLs, and bad input maps
 * to error code 4001. Opening a file is pushed onto the main thread, and a caller on another
 * thread blocks for up to three seconds for the answer. The main-thread handler and the image
 * executor live in the companion object, so every instance shares them.
 */
package com.brivelix.web.bridge

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.web.R
import com.brivelix.web.file.WebFileDownloadManager
import com.brivelix.web.file.WebFileDownloadRecord
import com.brivelix.web.file.WebFileOpener
import com.brivelix.web.file.WebImageSaveRequest
import com.brivelix.web.file.WebImageSaver
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * By default fileOpener is built around the same downloadManager instance that saveFile and
 * getDownloadStatus use.
 */
class WebFileBridgeProvider(
    private val downloadManager: WebFileDownloadManager = WebFileDownloadManager(),
    private val fileOpener: WebFileOpener = WebFileOpener(downloadManager),
    private val imageSaver: WebImageSaver = WebImageSaver()
) : WebBridgeProvider {

    override fun register(registry: WebBridgeRegistry) {
        registry.register(method = METHOD_SAVE_FILE, version = VERSION_FILE) { context, args, _ ->
            saveFile(context, args)
        }
        registry.register(method = METHOD_OPEN_FILE, version = VERSION_FILE) { context, args, _ ->
            openFile(context, args)
        }
        registry.register(method = METHOD_GET_DOWNLOAD_STATUS, version = VERSION_FILE) { context, args, _ ->
            getDownloadStatus(context, args)
        }
        // saveImage has its own version string and is the only handler that uses the callback
        // argument.
        registry.register(method = METHOD_SAVE_IMAGE, version = VERSION_SAVE_IMAGE) { context, args, callback ->
            saveImage(context, args, callback)
        }
    }

    private fun saveFile(context: WebBridgeContext, args: String?): WebBridgeResult {
        // Null or blank args parse to an empty object, so they fail here with "invalid url" rather
        // than "invalid arguments".
        val json = parseJsonArgs(args) ?: return invalidArgument("invalid arguments")
        val url = json.optString(KEY_URL).trim()
        if (url.isBlank()) {
            return invalidArgument("invalid url")
        }
        // "fileName" wins over "name"; if both are blank, null is passed on instead of an empty
        // string.
        val fileName = firstNotBlankString(json, KEY_FILE_NAME, KEY_NAME).ifBlank { null }
        val result = downloadManager.enqueue(context.activity, url, fileName)
        // Missing data means the enqueue failed: a failure toast is shown and the manager's
        // message is used, or a fallback if it has none.
        val record = result.data ?: run {
            Toast.makeText(context.activity, R.string.web_download_failed, Toast.LENGTH_SHORT).show()
            return WebBridgeResult.error(message = result.message ?: "save file failed")
        }
        Toast.makeText(context.activity, R.string.web_download_started, Toast.LENGTH_SHORT).show()
        return WebBridgeResult.success(
            data = record.toJson(),
            message = "ok"
        )
    }

    private fun openFile(context: WebBridgeContext, args: String?): WebBridgeResult {
        val json = parseJsonArgs(args) ?: return invalidArgument("invalid arguments")
        val url = json.optString(KEY_URL).trim()
        if (url.isBlank()) {
            return invalidArgument("invalid url")
        }

        // The opener is always called on the main thread; see runOnMainThread for the timeout and
        // unavailable cases.
        return runOnMainThread(context.activity) {
            val result = fileOpener.open(context.activity, url)
            if (result.success) {
                WebBridgeResult.success(data = true, message = "ok")
            } else {
                WebBridgeResult.error(message = result.message ?: "open file failed")
            }
        }
    }

    private fun getDownloadStatus(context: WebBridgeContext, args: String?): WebBridgeResult {
        // Only a parse exception, or a urls/list key whose value is not an array, makes this null.
        val urls = parseDownloadStatusUrls(args) ?: return invalidArgument("invalid arguments")
        val completedUrls = downloadManager.completedUrls(context.activity, urls)
        val data = JSONArray()
        completedUrls.forEach { data.put(it) }
        return WebBridgeResult.success(data = data, message = "ok")
    }

    private fun saveImage(
        context: WebBridgeContext,
        args: String?,
        callback: WebBridgeCallback
    ): WebBridgeResult? {
        val json = parseJsonArgs(args) ?: return invalidArgument("invalid arguments")
        val request = WebImageSaveRequest(
            type = json.optString(KEY_TYPE).trim(),
            image = json.optString(KEY_IMAGE).trim()
        )
        if (request.type.isBlank()) {
            return invalidArgument("invalid type")
        }
        if (request.image.isBlank()) {
            return invalidArgument("invalid image")
        }

        // The result is delivered asynchronously through the callback.
        imageSaveExecutor.execute {
            // Requests run one at a time in submission order on the shared single-thread executor,
            // using the activity's application context.
            val appContext = context.activity.applicationContext
            val result = imageSaver.save(appContext, request)
            if (result.success) {
                callback.success(true)
            } else {
                callback.error(message = result.message ?: "save image failed")
            }
        }
        // Null replaces a direct result; the outcome reaches the page only through callback once
        // the worker finishes.
        return null
    }

    /**
     * A blank input gives an empty object, input not starting with "{" gives null, and malformed
     * JSON gives null; for example "[1]" returns null.
     */
    private fun parseJsonArgs(args: String?): JSONObject? {
        val raw = args?.trim().orEmpty()
        if (raw.isEmpty()) {
            return JSONObject()
        }
        if (!raw.startsWith("{")) {
            return null
        }
        return runCatching { JSONObject(raw) }.getOrNull()
    }

    private fun parseDownloadStatusUrls(args: String?): List<String>? {
        val raw = args?.trim().orEmpty()
        if (raw.isBlank()) {
            return emptyList()
        }
        return runCatching {
            when {
                raw.startsWith("[") -> JSONArray(raw).toStringList()
                raw.startsWith("{") -> {
                    val json = JSONObject(raw)
                    when {
                        // Key priority is urls, then list, then url; if urls is present but not an
                        // array, optJSONArray gives null and the whole result becomes null.
                        json.has(KEY_URLS) -> json.optJSONArray(KEY_URLS)?.toStringList()
                        json.has(KEY_LIST) -> json.optJSONArray(KEY_LIST)?.toStringList()
                        json.has(KEY_URL) -> listOf(json.optString(KEY_URL))
                        else -> emptyList()
                    }
                }
                else -> listOf(raw)
            }?.map { it.trim() }
                ?.filter { it.isNotBlank() }
        }.getOrNull()
    }

    /**
     * optString with a default turns non-string entries into their string form; blank entries are
     * dropped, so the list may be shorter than the array.
     */
    private fun JSONArray.toStringList(): List<String> {
        val values = mutableListOf<String>()
        for (index in 0 until length()) {
            val value = optString(index, "").trim()
            if (value.isNotBlank()) {
                values.add(value)
            }
        }
        return values
    }

    /**
     * Keys are tried in the given order, and the first value that is non-blank after trimming is
     * returned; if none is, an empty string is returned.
     */
    private fun firstNotBlankString(json: JSONObject, vararg keys: String): String {
        keys.forEach { key ->
            val value = json.optString(key).trim()
            if (value.isNotBlank()) {
                return value
            }
        }
        return ""
    }

    /**
     * Serializes the record under the same key names the page sends, adding downloadId, localUri
     * and status.
     */
    private fun WebFileDownloadRecord.toJson(): JSONObject {
        return JSONObject()
            .put(KEY_URL, url)
            .put(KEY_DOWNLOAD_ID, downloadId)
            .put(KEY_FILE_NAME, fileName)
            .put(KEY_LOCAL_URI, localUri)
            .put(KEY_STATUS, status)
    }

    /**
     * Every argument-validation failure in this provider shares code 4001 and differs only in
     * message.
     */
    private fun invalidArgument(message: String): WebBridgeResult {
        return WebBridgeResult.error(code = CODE_INVALID_ARGUMENT, message = message)
    }

    private fun runOnMainThread(
        activity: Activity,
        action: () -> WebBridgeResult
    ): WebBridgeResult {
        // A finishing or destroyed activity makes the call fail without running the action.
        if (activity.isFinishing || activity.isDestroyed) {
            return WebBridgeResult.error(message = "web container unavailable")
        }
        // Already on the main thread, the action runs inline; posting and waiting here would block
        // the very thread that has to run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return action()
        }

        val resultRef = AtomicReference<WebBridgeResult?>()
        val latch = CountDownLatch(1)
        // The AtomicReference and the latch hand the action's result from the main thread back to
        // the waiting caller.
        val posted = mainHandler.post {
            resultRef.set(action())
            latch.countDown()
        }
        // post returns false when the main looper is quitting, so the action will never run.
        if (!posted) {
            return WebBridgeResult.error(message = "web container unavailable")
        }
        try {
            // After 3000 ms the caller gets an error, but the posted action may still run later,
            // and its result is then discarded.
            if (!latch.await(MAIN_THREAD_WAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                return WebBridgeResult.error(message = "open file failed")
            }
        } catch (e: InterruptedException) {
            // The interrupt flag is restored for the caller, and the error is logged only when
            // some writer accepts ERROR for this tag.
            Thread.currentThread().interrupt()
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, e, "Open file interrupted.")
            }
            return WebBridgeResult.error(message = "open file failed")
        }
        return resultRef.get() ?: WebBridgeResult.error(message = "open file failed")
    }

    companion object {
        /**
         * Upper bound on how long an off-main-thread caller of openFile blocks.
         */
        private const val MAIN_THREAD_WAIT_TIMEOUT_MS = 3000L
        private const val TAG = "WebFileBridgeProvider"
        private const val METHOD_OPEN_FILE = "openFile"
        private const val METHOD_GET_DOWNLOAD_STATUS = "getDownloadStatus"
        private const val METHOD_SAVE_FILE = "saveFile"
        private const val METHOD_SAVE_IMAGE = "saveImage"
        /**
         * saveFile, openFile and getDownloadStatus share this version, and saveImage uses the next
         * one.
         */
        private const val VERSION_FILE = "1.2.0"
        private const val VERSION_SAVE_IMAGE = "1.0.0"
        private const val CODE_INVALID_ARGUMENT = 4001
        private const val KEY_URL = "url"
        private const val KEY_URLS = "urls"
        private const val KEY_LIST = "list"
        private const val KEY_FILE_NAME = "fileName"
        private const val KEY_NAME = "name"
        private const val KEY_DOWNLOAD_ID = "downloadId"
        private const val KEY_LOCAL_URI = "localUri"
        private const val KEY_STATUS = "status"
        private const val KEY_TYPE = "type"
        private const val KEY_IMAGE = "image"
        private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * One thread with an unbounded queue, so image saves never overlap; with core timeout
         * allowed, the thread exits after 30 idle seconds and is recreated on demand.
         */
        private val imageSaveExecutor = ThreadPoolExecutor(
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
