/*
 * Extends the Tencent SDK WebView with fixed defaults and a JavaScript bridge. Construction
 * applies settings and cookie acceptance once. installBridge exposes a dispatcher to page scripts,
 * and evaluateBridgeJavascript runs scripts on the main thread whatever thread calls it.
 */
package com.brivelix.web.view

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import com.brivelix.web.bridge.WebBridgeContext
import com.brivelix.web.bridge.WebBridgeRegistry
import com.brivelix.web.bridge.internal.WebBridgeDispatcher
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

class BrivelixWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Bound to the main looper, so any script posted through it runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        configureDefaultSettings()
    }

    /**
     * Passing the provider rather than a context value lets the dispatcher obtain context at a
     * later point, not only at install time.
     */
    fun installBridge(
        registry: WebBridgeRegistry,
        contextProvider: () -> WebBridgeContext
    ) {
        addJavascriptInterface(
            WebBridgeDispatcher(this, registry, contextProvider),
            BRIDGE_NAME
        )
    }

    /**
     * On the main looper the script runs at once, and from any other thread it is posted. The
     * result callback is dropped in both cases.
     */
    fun evaluateBridgeJavascript(script: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null)
            return
        }
        mainHandler.post {
            evaluateJavascript(script, null)
        }
    }

    private fun configureDefaultSettings() {
        settings.apply {
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            javaScriptEnabled = true
            domStorageEnabled = true
            // Chosen once during init, so a later change in connectivity leaves this mode
            // unchanged.
            cacheMode = resolveCacheMode()
            databaseEnabled = true
            setSupportZoom(false)
            allowFileAccess = false
            allowContentAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            mediaPlaybackRequiresUserGesture = false
            loadWithOverviewMode = true
            useWideViewPort = true
            savePassword = false
            saveFormData = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            // Compatibility mode lets secure pages load some insecure subresources instead of
            // always or never allowing them.
            mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            // Third-party acceptance is set per view, so it takes this instance.
            setAcceptThirdPartyCookies(this@BrivelixWebView, true)
        }
    }

    // Online: always fetch fresh content; offline: fall back to the cache.
    private fun resolveCacheMode(): Int {
        return if (isNetworkConnected()) {
            WebSettings.LOAD_NO_CACHE
        } else {
            WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
    }

    private fun isNetworkConnected(): Boolean {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
            ?: return false
        // A missing service, active network or capabilities object counts as offline, which
        // selects the cache-first mode.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    companion object {
        /**
         * Page scripts reach the dispatcher only through this exact name.
         */
        const val BRIDGE_NAME = "_dsbridge"
    }
}
