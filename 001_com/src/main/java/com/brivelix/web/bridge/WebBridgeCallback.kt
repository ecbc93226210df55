/*
 * Sends a bridge result back to page JavaScript by calling a named global callback once. The
 * evaluator lambda runs the built script, and the secondary constructor binds it to a web view's
 * bridge evaluator. success and error build a WebBridgeResult and go through complete. complete
 * does nothing if the name is null or fails validation.
 */
package com.brivelix.web.bridge

import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.web.view.BrivelixWebView

class WebBridgeCallback(
    private val callbackName: String?,
    private val javascriptEvaluator: (String) -> Unit
) {

    constructor(webView: BrivelixWebView, callbackName: String?) : this(
        callbackName = callbackName,
        javascriptEvaluator = webView::evaluateBridgeJavascript
    )

    fun complete(result: WebBridgeResult) {
        // A null or non-identifier name returns here with no script run, so arbitrary text in the
        // name never reaches the page as code.
        val safeCallbackName = callbackName
            ?.takeIf(::isValidCallbackName)
            ?: return
        // The result JSON is passed as a quoted JavaScript string literal, so the page gets a
        // string to parse. Deleting the global afterwards makes the callback one-shot.
        val script = "window.$safeCallbackName(${result.toCallbackArgument()});" +
            "delete window.$safeCallbackName;"
        javascriptEvaluator(script)
    }

    fun success(data: Any? = null) {
        complete(WebBridgeResult.success(data))
    }

    fun error(message: String, code: Int = WebBridgeResult.CODE_ERROR) {
        complete(WebBridgeResult.error(code = code, message = message))
    }

    private fun isValidCallbackName(name: String): Boolean {
        // Only identifier-like names pass: cb_1 and $x are accepted, while a.b and 1cb are
        // rejected and logged at WARN.
        val matches = CALLBACK_NAME_REGEX.matches(name)
        if (!matches) {
            val level = QuillLevel.WARN
            val writers = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                val message = try {
                    "Invalid web bridge callback name: $name"
                } catch (e: Throwable) {
                    Quill.publish(
                        writers,
                        level,
                        TAG,
                        Quill.preserveOriginalThrowable(e, null),
                        Quill.messageSupplierFailureMessage(null)
                    )
                    return matches
                }
                Quill.publish(writers, level, TAG, null, message)
            }
        }
        return matches
    }

    private companion object {
        const val TAG = "WebBridgeCallback"
        val CALLBACK_NAME_REGEX = Regex("[A-Za-z_$][A-Za-z0-9_$]*")
    }
}
