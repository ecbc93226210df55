/*
 * Shows an article body in an X5 WebView and handles the view's lifecycle and fullscreen video.
 * initialize must run first: it applies settings, registers the optional script bridge and
 * installs both client objects. loadHtml wraps a title and body in a styled document, while
 * loadFullHtml loads caller markup unchanged. The chrome client, handleBackPressed and destroy
 * share three fullscreen fields that are non-null only while a custom view covers the activity.
 * destroy detaches the clients and the bridge, blanks the page and destroys the view, so the
 * controller is unusable afterwards.
 */
package com.brivelix.content.detail.impl.web

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.brivelix.content.detail.impl.R
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * 管理图文正文的 X5 WebView。
 *
 * 正文会按 HTML 文档加载，而不是仅注入 body 片段。
 */
class X5ArticleWebViewController(
        private val activity: Activity,
        private val webView: WebView,
        private val toolbar: View,
        private val pageBridge: Any? = null,
        private val onPageFinished: (() -> Unit)? = null
) {
    /**
     * These three fields are set together in onShowCustomView and cleared together in
     * onHideCustomView. A non-null customView means fullscreen is active.
     */
    private var customView: View? = null
    private var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null
    private var fullscreenContainer: FrameLayout? = null

    fun initialize() {
        X5ContentDetailInitializer.ensureInit(activity)
        webView.setBackgroundColor(activity.getColor(R.color.content_detail_article_background))
        webView.settings
                .apply {
                    setRenderPriority(WebSettings.RenderPriority.HIGH)
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    // Caching is off, so each load fetches its resources again.
                    cacheMode = WebSettings.LOAD_NO_CACHE
                    databaseEnabled = true
                    setSupportZoom(false)
                    allowUniversalAccessFromFileURLs = false
                    allowFileAccess = false
                    allowContentAccess = true
                    savePassword = false
                    javaScriptCanOpenWindowsAutomatically = true
                    mediaPlaybackRequiresUserGesture = false
                }

        // The bridge is exposed to page scripts only when one was passed. destroy removes the name
        // in either case.
        pageBridge?.let { bridge -> webView.addJavascriptInterface(bridge, PAGE_BRIDGE_NAME) }
        webView.webViewClient = ArticleWebViewClient()
        webView.webChromeClient = ArticleWebChromeClient()
        webView.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null)
    }

    fun loadHtml(title: String, content: String) {
        val html = buildHtml(title = title, content = content)
        webView.loadDataWithBaseURL(null, html, HTML_MIME_TYPE, HTML_ENCODING, null)
    }

    fun loadFullHtml(content: String) {
        webView.loadDataWithBaseURL(null, content, HTML_MIME_TYPE, HTML_ENCODING, null)
    }

    fun evaluateJavascript(script: String, callback: ((String) -> Unit)? = null) {
        // The Kotlin lambda is adapted to the SDK's ValueCallback. Without a callback, null is
        // passed and the script result is dropped.
        webView.evaluateJavascript(script, callback?.let { value -> ValueCallback<String> { result -> value(result) } })
    }

    /**
     * Runnables go through the WebView's own queue. removeCallbacks only cancels the exact
     * Runnable instance that was posted.
     */
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        webView.postDelayed(runnable, delayMillis)
    }

    fun post(block: () -> Unit) {
        webView.post { block() }
    }

    fun removeCallbacks(runnable: Runnable) {
        webView.removeCallbacks(runnable)
    }

    fun onResume() {
        webView.onResume()
    }

    fun onPause() {
        webView.onPause()
    }

    /**
     * Returns true when the back press was used to leave video fullscreen. On false, the caller
     * should handle back normally.
     */
    fun handleBackPressed(): Boolean {
        if (customView != null) {
            // Going through the installed chrome client reuses the same teardown that runs when
            // the page exits fullscreen itself.
            webView.webChromeClient?.onHideCustomView()
            return true
        }
        return false
    }

    fun destroy() {
        // Fullscreen is left first, so the overlay is removed from the activity content before the
        // view is torn down.
        if (customView != null) {
            webView.webChromeClient?.onHideCustomView()
        }
        webView.stopLoading()
        webView.webChromeClient = null
        webView.webViewClient = null
        webView.removeJavascriptInterface(PAGE_BRIDGE_NAME)
        // After the clients and bridge are detached, the current page is replaced with a blank one
        // before the child views are removed and the view is destroyed.
        webView.loadUrl(ABOUT_BLANK)
        webView.removeAllViews()
        webView.destroy()
    }

    private fun buildHtml(title: String, content: String): String {
        // Content containing any "<" is treated as markup and inserted unescaped. Otherwise it is
        // escaped and wrapped in one paragraph, so "a & b" becomes "<p>a &amp; b</p>".
        val body = if (content.contains("<")) content else "<p>${escapeHtml(content)}</p>"
        return """
            <!doctype html>
            <html>
            <head>
                <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0">
                <style>
                    html, body { background-color: #fff; }
                    body { margin: 0; padding: 0 0 24px; color: #202124; font-size: 17px; line-height: 1.72; word-break: break-word; }
                    img, video { max-width: 100%; height: auto; }
                    p { margin: 0 0 14px; }
                    h1, h2, h3 { line-height: 1.35; }
                </style>
                <title>${escapeHtml(title)}</title>
            </head>
            <body>$body</body>
            </html>
        """
                .trimIndent()
    }

    /**
     * "&" is replaced first so the entities produced by later replacements are not escaped again.
     * For example, "<" becomes "&lt;", not "&amp;lt;".
     */
    private fun escapeHtml(text: String): String =
            text.replace("&", "&amp;")
                    .replace("<", "&lt;")
                    .replace(">", "&gt;")
                    .replace("\"", "&quot;")
                    .replace("'", "&#39;")

    private inner class ArticleWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The caller's callback runs before logging and does not depend on whether any log
            // writer is available.
            onPageFinished?.invoke()
            val writers: List<QuillWriter> = Quill.selectWriters(QuillLevel.DEBUG, TAG)
            // The log entry is built only when some DEBUG writer is selected for this tag.
            if (writers.isEmpty()) return
            Quill.publish(writers, QuillLevel.DEBUG, TAG, null, "Article web page finished.")
        }

    }

    private inner class ArticleWebChromeClient : WebChromeClient() {
        override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
            // A second fullscreen request while one is active is declined by reporting it hidden
            // at once, which leaves the current overlay untouched.
            if (customView != null) {
                callback?.onCustomViewHidden()
                return
            }

            customView = view
            customViewCallback = callback
            fullscreenContainer = FrameLayout(activity).apply {
                setBackgroundColor(android.graphics.Color.BLACK)
                layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
                addView(
                        customView,
                        ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        )
                )
            }
            // The black container is placed over the activity's content root. The system bars and
            // the article toolbar are then hidden.
            activity.window.decorView.findViewById<ViewGroup>(android.R.id.content).addView(fullscreenContainer)
            activity.window.decorView.systemUiVisibility = FULLSCREEN_FLAGS
            toolbar.visibility = android.view.View.GONE
        }

        override fun onHideCustomView() {
            // This guard makes repeated calls from handleBackPressed, destroy or the engine do
            // nothing once fullscreen has ended.
            if (fullscreenContainer == null) return
            toolbar.visibility = android.view.View.VISIBLE
            activity.window.decorView.systemUiVisibility = android.view.View.SYSTEM_UI_FLAG_VISIBLE
            activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
                    .removeView(fullscreenContainer)
            customView = null
            // The callback is notified after the overlay is detached. All fields are then reset so
            // a new fullscreen can begin.
            customViewCallback?.onCustomViewHidden()
            customViewCallback = null
            fullscreenContainer = null
        }
    }

    private companion object {
        const val ABOUT_BLANK = "about:blank"
        const val TAG = "X5ArticleWebView"
        const val PAGE_BRIDGE_NAME = "PageClickHandler"
        const val HTML_MIME_TYPE = "text/html"
        const val HTML_ENCODING = "UTF-8"
        /**
         * The combined flags hide the status and navigation bars. Sticky immersive mode lets a
         * swipe show the bars briefly without clearing the flags.
         */
        const val FULLSCREEN_FLAGS =
                android.view.View.SYSTEM_UI_FLAG_FULLSCREEN or
                        android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
