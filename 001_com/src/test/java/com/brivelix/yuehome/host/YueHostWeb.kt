package com.brivelix.yuehome.host

import android.app.Activity
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebResourceRequest
import com.brivelix.web.WebTestPage
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONTokener
import org.robolectric.Shadows.shadowOf

/**
 * The web page's part in the start: its script calls the app (`js:` steps), and the printout shows what the page was
 * loaded with and what the app answered it.
 */
class YueHostWeb {
    private var calls = 0
    private val lines = mutableListOf<String>()
    private val pending = linkedMapOf<String, Pair<WebTestPage, String>>()

    /**
     * `js:METHOD=JSON`: the page's script calls bridge method METHOD with data JSON and a callback, as
     * `_dsbridge.call` does; `js:OBJECT.METHOD=[ARGS]` calls a method of another object the app added to the page
     * (e.g. the article page's `PageClickHandler.onRecommendItemClick`, which its script calls on a recommendation tap).
     */
    fun js(activity: Activity, arg: String) {
        val (method, json) = server(arg).split('=', limit = 2).let { it[0].trim() to it.getOrNull(1)?.trim() }
        val data = json?.takeIf { it.isNotEmpty() }?.let { JSONTokener(it).nextValue() }
        val page = WebTestPage(activity)
        if ('.' in method && page.shadow.getJavascriptInterface(method.substringBefore('.')) != null) {
            val args = data as? JSONArray ?: JSONArray().apply { data?.let { put(it) } }
            page.callObject(method.substringBefore('.'), method.substringAfter('.'), args)?.let { lines += "js $method: $it" }
            return
        }
        val callback = "yueHostCallback${++calls}"
        lines += "js $method: ${page.call(method, data, callback)}"
        pending[callback] = page to method
    }

    /**
     * The web engine's part on the open page: `web:download=URL` (the page starts a download: the engine asks the URL
     * and hands its answer's headers to the WebView's DownloadListener), `web:permission=camera|microphone|midi[,…]` (the
     * page asks for them: WebChromeClient.onPermissionRequest; the answer is printed when the app gives it) and
     * `web:link=URL` (a link followed: WebViewClient.shouldOverrideUrlLoading, and the engine loads what the app leaves
     * to it). `{server}` is the stand-in server's address.
     */
    fun engine(activity: Activity, arg: String) {
        val (kind, value) = server(arg).split('=', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        val page = WebTestPage(activity)
        when (kind) {
            "download" -> {
                val answer = runCatching { (URL(value).openConnection() as HttpURLConnection).also { it.inputStream.close() } }.getOrNull()
                val listener = checkNotNull(page.shadow.downloadListener) { "the page has no download listener" }
                listener.onDownloadStart(
                    value, page.systemWebView.settings.userAgentString, answer?.getHeaderField("Content-Disposition"),
                    answer?.contentType, answer?.contentLengthLong ?: -1,
                )
                lines += "web download $value: handed to the app's download listener"
            }
            "permission" -> page.shadow.webChromeClient.onPermissionRequest(PageRequest(page.systemWebView.url, value.split(',')))
            "link" -> {
                val taken = page.shadow.webViewClient.shouldOverrideUrlLoading(page.systemWebView, Navigation(Uri.parse(value)))
                if (!taken) page.systemWebView.loadUrl(value)
                lines += "web link $value: " + if (taken) "the app took it" else "the page loads it"
            }
            else -> error("web takes download=<url>, permission=camera|microphone|midi or link=<url>")
        }
    }

    /** What a page asks of the phone (camera, microphone…): the answer goes to the printout. */
    private inner class PageRequest(private val page: String?, private val asked: List<String>) : PermissionRequest() {
        private val resources = asked.map { RESOURCES[it] ?: it }.toTypedArray()
        override fun getOrigin(): Uri = Uri.parse(page.orEmpty()).buildUpon().path("").clearQuery().build()
        override fun getResources() = resources
        override fun grant(resources: Array<out String>) {
            lines += "web permission ${asked.joinToString()}: granted " + resources.joinToString { it.substringAfterLast('.') }
        }
        override fun deny() {
            lines += "web permission ${asked.joinToString()}: denied"
        }
    }

    /** A link a person taps on the page: a main-frame navigation with a gesture. */
    private class Navigation(private val url: Uri) : WebResourceRequest {
        override fun getUrl() = url
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    private fun server(step: String) = step.replace("{server}", YueStubBackend.server.baseUrl())

    /** The page on [activity] (its URL, cookies and auth header) and the bridge's answers since the last printout. */
    fun describe(activity: Activity?): String = buildString {
        lines.forEach(::appendLine)
        lines.clear()
        pending.entries.removeAll { (callback, call) ->
            call.first.callbackReply(callback)?.also { appendLine("js ${call.second} callback: $it") } != null
        }
        val view = activity?.window?.decorView?.let { WebTestPage.webViews(it).firstOrNull { view -> view.isShown } } ?: return@buildString
        val shadow = shadowOf(view)
        shadow.lastLoadedUrl?.let { url ->
            appendLine("page: $url")
            if (url.startsWith("http")) CookieManager.getInstance().getCookie(url)?.let { appendLine("page cookies: $it") }
            shadow.lastAdditionalHttpHeaders.orEmpty().forEach { (name, value) -> appendLine("page header $name: $value") }
        }
        // What a page built by the app offers to tap: its elements with a data-id, by their first text.
        shadow.lastLoadDataWithBaseURL?.data?.let { html ->
            ITEM.findAll(html).forEach { appendLine("page item ${it.groupValues[1]}: ${it.groupValues[2].trim()}") }
        }
    }

    private companion object {
        val RESOURCES = mapOf(
            "camera" to PermissionRequest.RESOURCE_VIDEO_CAPTURE,
            "microphone" to PermissionRequest.RESOURCE_AUDIO_CAPTURE,
            "midi" to PermissionRequest.RESOURCE_MIDI_SYSEX,
        )
        val ITEM = Regex("""data-id=['"]([^'"]+)['"][^>]*>(?:\s*<[^>]*>)*\s*([^<]+)""")
    }
}
