package com.brivelix.web

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import com.brivelix.web.bridge.internal.WebBridgeDispatcher
import com.brivelix.web.ui.activity.BrivelixWebActivity
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView

/**
 * The web page an activity shows (the web container, the article body), driven the way the page's
 * script drives it: through the objects the app adds to the page (the container's `_dsbridge`).
 * Robolectric runs no JavaScript, so the scripts the bridge sends back to the page are read from
 * the web view. The tests and the start command (YueAppDriver's `js:` step) both play pages so.
 */
class WebTestPage(val activity: Activity) {
    val systemWebView: android.webkit.WebView = checkNotNull(webViews(activity.window.decorView).firstOrNull()) { "no web page on $activity" }
    val shadow: ShadowWebView = shadowOf(systemWebView)
    private val bridge get() = shadow.getJavascriptInterface("_dsbridge") as WebBridgeDispatcher

    /** `_dsbridge.call(method, {"data":…, "_dscbstub":callback})`; returns the immediate reply. */
    fun call(method: String, data: Any? = null, callback: String? = null): JSONObject {
        val args = JSONObject()
        if (data != null) args.put("data", data)
        if (callback != null) args.put("_dscbstub", callback)
        return JSONObject(bridge.call(method, args.toString()))
    }

    /** `name.method(args…)` on an object the app added to the page (e.g. `PageClickHandler.onRecommendItemClick("304")`). */
    fun callObject(name: String, method: String, args: JSONArray): Any? {
        val target = checkNotNull(shadow.getJavascriptInterface(name)) { "the page has no object $name" }
        val function = target.javaClass.methods.first {
            it.name == method && it.parameterCount == args.length() && it.isAnnotationPresent(JavascriptInterface::class.java)
        }
        val values = function.parameterTypes.mapIndexed { i, type ->
            when (type) {
                Int::class.javaPrimitiveType -> args.getInt(i)
                Long::class.javaPrimitiveType -> args.getLong(i)
                Double::class.javaPrimitiveType -> args.getDouble(i)
                Boolean::class.javaPrimitiveType -> args.getBoolean(i)
                else -> args.get(i).toString()
            }
        }
        return function.apply { isAccessible = true }.invoke(target, *values.toTypedArray())
    }

    /** The reply the bridge delivered to the page's callback [name] (the last script it ran), if it has. */
    fun callbackReply(name: String): JSONObject? {
        val script = shadow.lastEvaluatedJavascript.orEmpty()
        if (!script.startsWith("window.$name(")) return null
        val quoted = script.removePrefix("window.$name(").substringBefore(");delete window.$name;")
        return JSONObject(JSONTokener(quoted).nextValue() as String)
    }

    /**
     * Waits until the page's callback [name] has been called, and returns its reply; the main
     * looper runs meanwhile, its clock 20 ms on at each turn.
     */
    fun awaitCallback(name: String, timeoutMillis: Long = 60_000): JSONObject {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            callbackReply(name)?.let { return it }
            check(System.currentTimeMillis() < deadline) { "callback $name not called; last script: ${shadow.lastEvaluatedJavascript}" }
            Thread.sleep(20)
        }
    }

    companion object {
        /** Builds the activity that the last enter(...) started, through onResume. */
        fun openStarted(): WebTestPage {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            check(intent.component?.className == BrivelixWebActivity::class.java.name) { "started: $intent" }
            return WebTestPage(Robolectric.buildActivity(BrivelixWebActivity::class.java, intent).setup().get())
        }

        fun webViews(root: View): Sequence<android.webkit.WebView> = sequence {
            if (root is android.webkit.WebView) yield(root)
            else if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(webViews(root.getChildAt(i)))
        }
    }
}
