package com.brivelix.web

import com.brivelix.web.bridge.WebBridgeProvider
import com.brivelix.web.bridge.WebBridgeProviderStore
import com.brivelix.web.bridge.WebBridgeRegistry
import com.brivelix.web.bridge.WebBridgeResult
import com.brivelix.web.ui.activity.BrivelixWebActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The bridge protocol: immediate reply, named callback once, errors for bad calls, providers from the store. */
@RunWith(RobolectricTestRunner::class)
class WebBridgeRulesTest {
    private val later = object : WebBridgeProvider {
        override fun register(registry: WebBridgeRegistry) {
            registry.register(method = "echoLater", version = "2.0.0") { context, args, callback ->
                context.webView.postDelayed({ callback.success(JSONObject(args!!)) }, 10)
                null
            }
        }
    }

    @After
    fun tearDown() = WebBridgeProviderStore.clear()

    @Test
    fun callsRepliesAndCallbacksFollowTheProtocol() {
        WebBridgeProviderStore.register(later)
        BrivelixWebActivity.enter(RuntimeEnvironment.getApplication(), "https://h5.example/")
        val page = WebTestPage.openStarted()

        // A store provider answers later through the page's callback; the immediate reply is a plain success.
        assertEquals(0, page.call("bs.echoLater", JSONObject().put("a", 1), callback = "cb1").getInt("code"))
        assertEquals(1, page.awaitCallback("cb1").getJSONObject("data").getInt("a"))
        assertEquals("2.0.0", page.call("bs.canIUse", "echoLater").getJSONObject("data").getString("sinceVersion"))

        // Only the exact namespaced key is found; the callback still hears the error.
        val unknown = page.call("echoLater", callback = "cb2")
        assertEquals(WebBridgeResult.CODE_ERROR, unknown.getInt("code"))
        assertEquals(unknown.toString(), page.awaitCallback("cb2").toString())
        assertEquals(4001, page.call("bs.canIUse", JSONObject()).getInt("code"))
        assertTrue(JSONObject(pageRaw(page, "bs.getAppContext", "{not json")).getString("msg").isNotBlank())

        // A callback name that is not a plain identifier never reaches the page.
        page.call("bs.getAppContext", callback = "alert(1)")
        assertNull(page.shadow.lastEvaluatedJavascript?.takeIf { "alert" in it })
    }

    private fun pageRaw(page: WebTestPage, method: String, args: String): String {
        val bridge = page.shadow.getJavascriptInterface("_dsbridge") as com.brivelix.web.bridge.internal.WebBridgeDispatcher
        return bridge.call(method, args)
    }
}
