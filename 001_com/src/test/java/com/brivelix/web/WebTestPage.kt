package com.brivelix.web

import android.view.ViewGroup
import com.brivelix.web.bridge.internal.WebBridgeDispatcher
import com.brivelix.web.ui.activity.BrivelixWebActivity
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.json.JSONTokener
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView

/**
 * The web container opened by the last BrivelixWebActivity.enter(...), driven the way a page's
 * script drives it: through the `_dsbridge` object the container installs. Robolectric runs no
 * JavaScript, so the scripts the bridge sends back to the page are read from the web view.
 */
class WebTestPage(val activity: BrivelixWebActivity) {
    val systemWebView: android.webkit.WebView =
        (activity.findViewById<ViewGroup>(R.id.web_container).getChildAt(0) as ViewGroup).getChildAt(0) as android.webkit.WebView
    val shadow: ShadowWebView = shadowOf(systemWebView)
    private val bridge = shadow.getJavascriptInterface("_dsbridge") as WebBridgeDispatcher

    /** `_dsbridge.call(method, {"data":…, "_dscbstub":callback})`; returns the immediate reply. */
    fun call(method: String, data: Any? = null, callback: String? = null): JSONObject {
        val args = JSONObject()
        if (data != null) args.put("data", data)
        if (callback != null) args.put("_dscbstub", callback)
        return JSONObject(bridge.call(method, args.toString()))
    }

    /**
     * Waits until the page's callback [name] has been called, and returns its reply; the main
     * looper runs meanwhile, its clock 20 ms on at each turn.
     */
    fun awaitCallback(name: String, timeoutMillis: Long = 5_000): JSONObject {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            val script = shadow.lastEvaluatedJavascript.orEmpty()
            if (script.startsWith("window.$name(")) {
                val quoted = script.removePrefix("window.$name(").substringBefore(");delete window.$name;")
                return JSONObject(JSONTokener(quoted).nextValue() as String)
            }
            check(System.currentTimeMillis() < deadline) { "callback $name not called; last script: $script" }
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
    }
}
