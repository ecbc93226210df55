/*
 * Exposes one JavaScript-callable entry point that parses a JSON argument string, looks the method
 * name up in the registry and invokes it with a fresh context, the data payload and a callback
 * built from the web view. Every path returns a JSON-encoded WebBridgeResult. When the arguments
 * name a callback, synchronous results, unknown-method errors and caught exceptions are also
 * pushed through that callback.
 */
package com.brivelix.web.bridge.internal

import android.webkit.JavascriptInterface

import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import com.brivelix.web.bridge.WebBridgeCallback
import com.brivelix.web.bridge.WebBridgeContext
import com.brivelix.web.bridge.WebBridgeRegistry
import com.brivelix.web.bridge.WebBridgeResult
import com.brivelix.web.view.BrivelixWebView

import org.json.JSONObject

internal class WebBridgeDispatcher(
    private val webView: BrivelixWebView,
    private val registry: WebBridgeRegistry,
    private val contextProvider: () -> WebBridgeContext,
    private val callbackFactory: (BrivelixWebView, String?) -> WebBridgeCallback = { view, callbackName ->
        WebBridgeCallback(view, callbackName)
    }
) {

    @JavascriptInterface
    fun call(methodName: String?, argStr: String?): String {
        // A null name becomes empty, so null, empty and whitespace-only names all share this
        // error, which is returned before any callback exists.
        val normalizedMethod = methodName?.trim().orEmpty()
        if (normalizedMethod.isBlank()) {
            return WebBridgeResult.error(
                message = "methodName must not be blank"
            ).toJson()
        }

        // These are declared outside try so the catch block can complete a callback created before
        // the failure; if parsing throws, both stay null.
        var callback: WebBridgeCallback? = null
        var callbackName: String? = null
        return try {
            val parsedArgs = parseArgs(argStr)
            callbackName = parsedArgs.callbackName
            callback = callbackFactory(webView, parsedArgs.callbackName)
            val method = registry.find(normalizedMethod)
                ?: return completeCallbackAndToJson(
                    WebBridgeResult.error(
                        message = "Unknown bridge method: $normalizedMethod"
                    ),
                    callback = callback,
                    callbackName = callbackName
                )
            // contextProvider runs on every call, so each invocation gets the context that is
            // current at that moment.
            val result = method.method.invoke(
                contextProvider(),
                parsedArgs.data,
                callback
            )
            // A null result leaves the callback to be completed later by the method itself.
            if (result != null) {
                completeIfNeeded(callback, parsedArgs.callbackName, result)
            }
            (result ?: WebBridgeResult.success()).toJson()
        } catch (exception: Exception) {
            val level = QuillLevel.ERROR
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            // The message is built only when some writer accepts ERROR for this tag; if building
            // it throws, that failure is published with the original exception preserved and the
            // normal publish is skipped.
            if (writers.isNotEmpty()) {
                val message = try {
                    "Web bridge call failed: $normalizedMethod"
                } catch (supplierError: Throwable) {
                    Quill.publish(
                        writers,
                        level,
                        TAG,
                        Quill.preserveOriginalThrowable(supplierError, exception),
                        Quill.messageSupplierFailureMessage(exception)
                    )
                    null
                }
                if (message != null) {
                    Quill.publish(writers, level, TAG, exception, message)
                }
            }
            completeCallbackAndToJson(
                result = WebBridgeResult.error(
                    message = exception.message ?: "bridge call failed"
                ),
                callback = callback,
                callbackName = callbackName
            )
        }
    }

    private fun completeCallbackAndToJson(
        result: WebBridgeResult,
        callback: WebBridgeCallback?,
        callbackName: String?
    ): String {
        if (callback != null) {
            completeIfNeeded(callback, callbackName, result)
        }
        return result.toJson()
    }

    private fun completeIfNeeded(
        callback: WebBridgeCallback,
        callbackName: String?,
        result: WebBridgeResult
    ) {
        // Without a callback name nothing is completed, and the result reaches the page only
        // through the returned JSON.
        if (callbackName != null) {
            callback.complete(result)
        }
    }

    private fun parseArgs(argStr: String?): BridgeArgs {
        if (argStr.isNullOrBlank()) {
            return BridgeArgs(data = null, callbackName = null)
        }
        // Malformed JSON throws here, and call turns that into an error result. A missing or blank
        // _dscbstub gives a null callback name. Data is re-serialized, so {"data":{"a":1}} yields
        // {"a":1}, while a string value arrives without quotes.
        val json = JSONObject(argStr)
        val callbackName = json.optString("_dscbstub")
            .takeIf { it.isNotBlank() }
        val data = if (json.has("data") && !json.isNull("data")) {
            json.get("data").toString()
        } else {
            null
        }
        return BridgeArgs(
            data = data,
            callbackName = callbackName
        )
    }

    private data class BridgeArgs(
        val data: String?,
        val callbackName: String?
    )

    companion object {
        private const val TAG = "WebBridgeDispatcher"
    }
}
