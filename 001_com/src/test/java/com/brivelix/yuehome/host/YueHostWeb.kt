package com.brivelix.yuehome.host

import android.app.Activity
import android.webkit.CookieManager
import com.brivelix.web.WebTestPage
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
        val (method, json) = arg.split('=', limit = 2).let { it[0].trim() to it.getOrNull(1)?.trim() }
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
            CookieManager.getInstance().getCookie(url)?.let { appendLine("page cookies: $it") }
            shadow.lastAdditionalHttpHeaders.orEmpty().forEach { (name, value) -> appendLine("page header $name: $value") }
        }
        // What a page built by the app offers to tap: its elements with a data-id, by their first text.
        shadow.lastLoadDataWithBaseURL?.data?.let { html ->
            ITEM.findAll(html).forEach { appendLine("page item ${it.groupValues[1]}: ${it.groupValues[2].trim()}") }
        }
    }

    private companion object {
        val ITEM = Regex("""data-id=['"]([^'"]+)['"][^>]*>(?:\s*<[^>]*>)*\s*([^<]+)""")
    }
}
