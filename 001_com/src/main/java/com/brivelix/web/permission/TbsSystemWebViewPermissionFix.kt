/*
 * When a TBS WebView runs on the system engine instead of X5, this finds its inner
 * android.webkit.WebView by reflection and sets the given WebChromeClient on it. The lookup first
 * reads one named field, then tries a list of candidate names over the class and up to two
 * superclasses. A value found in a field is unwrapped when it is a wrapper rather than a WebView.
 * Every failure is logged and leaves the WebView unchanged.
 */
package com.brivelix.web.permission

import android.webkit.WebChromeClient
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.tencent.smtt.sdk.WebView

object TbsSystemWebViewPermissionFix {

    fun apply(webView: WebView, webChromeClient: WebChromeClient) {
        // Only the system-engine case is handled; while X5 is active nothing is changed.
        if (webView.isX5Core) {
            log(QuillLevel.INFO, "Skip TBS system permission fix because X5 core is active.")
            return
        }

        val systemWebView = findSystemWebView(webView)
        if (systemWebView == null) {
            log(QuillLevel.WARN, "Failed to find inner system WebView for TBS permission fix.")
            return
        }

        systemWebView.webChromeClient = webChromeClient
        log(QuillLevel.INFO, "TBS system permission fix applied.")
    }

    private fun findSystemWebView(webView: WebView): android.webkit.WebView? {
        // The broader search runs whenever the direct lookup throws or finds no WebView.
        return directFieldSearch(webView) ?: fallbackFieldSearch(webView)
    }

    private fun directFieldSearch(webView: WebView): android.webkit.WebView? {
        return runCatching {
            val field = webView.javaClass.getDeclaredField(PRIMARY_SYSTEM_WEB_VIEW_FIELD).apply {
                isAccessible = true
            }
            // A null or non-WebView value yields null here, so the fallback search still runs.
            extractSystemWebView(field.get(webView))
        }.onFailure {
            log(QuillLevel.WARN, "Direct TBS system WebView lookup failed.", it)
        }.getOrNull()
    }

    // Tries the known field names on the class and up to a few of its superclasses.
    private fun fallbackFieldSearch(webView: WebView): android.webkit.WebView? {
        var currentClass: Class<*>? = webView.javaClass
        var depth = 0

        // depth counts the classes searched, so with a limit of 3 the class itself and two
        // superclasses are tried. The loop ends sooner when superclass returns null.
        while (currentClass != null && depth < MAX_REFLECTION_DEPTH) {
            val searchClass: Class<*> = currentClass
            // Names are tried in order and the first WebView found wins; a missing field throws
            // inside runCatching and the next name is tried.
            FALLBACK_FIELD_NAMES.forEach { fieldName ->
                runCatching {
                    val field = searchClass.getDeclaredField(fieldName).apply {
                        isAccessible = true
                    }
                    extractSystemWebView(field.get(webView))
                }.getOrNull()?.let {
                    // This returns from fallbackFieldSearch itself, not just from the lambda.
                    return it
                }
            }

            currentClass = searchClass.superclass
            depth++
        }

        return null
    }

    // The field may hold the system WebView itself or a wrapper that keeps it in a private field.
    private fun extractSystemWebView(value: Any?): android.webkit.WebView? {
        if (value is android.webkit.WebView) {
            return value
        }

        if (value == null) {
            return null
        }

        // Only the wrapper's own declared class is searched here, not its superclasses.
        PRIVATE_SYSTEM_WEB_VIEW_FIELD_NAMES.forEach { fieldName ->
            runCatching {
                val field = value.javaClass.getDeclaredField(fieldName).apply {
                    isAccessible = true
                }
                // as? turns a field of another type into null, so the next name is tried.
                field.get(value) as? android.webkit.WebView
            }.getOrNull()?.let {
                return it
            }
        }

        return null
    }

    /**
     * Writers are selected first, so nothing is published when no writer accepts the level.
     */
    private fun log(level: QuillLevel, message: String, throwable: Throwable? = null) {
        val writers = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) {
            return
        }
        Quill.publish(writers, level, TAG, throwable, message)
    }

    private const val TAG = "TbsSystemWebViewPermissionFix"

    private const val PRIMARY_SYSTEM_WEB_VIEW_FIELD = "e"
    private const val MAX_REFLECTION_DEPTH = 3

    /**
     * The primary field name is tried again here, so a superclass that declares it is also
     * searched.
     */
    private val FALLBACK_FIELD_NAMES = arrayOf(
        PRIMARY_SYSTEM_WEB_VIEW_FIELD,
        "mWebView",
        "webView",
        "mView",
        "view",
    )

    private val PRIVATE_SYSTEM_WEB_VIEW_FIELD_NAMES = arrayOf(
        "mWebView",
        "webView",
        "mSystemWebView",
        "systemWebView",
        "a",
        "b",
        "c",
    )
}
