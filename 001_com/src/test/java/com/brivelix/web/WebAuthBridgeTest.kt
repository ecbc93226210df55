package com.brivelix.web

import com.brivelix.auth.AuthTestBackend
import com.brivelix.auth.impl.web.AuthWebBridgeProvider
import com.brivelix.web.bridge.WebBridgeProviderStore
import com.brivelix.web.ui.activity.BrivelixWebActivity
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** J18, the bridge half: jumpToLogin, refreshToken and refreshUserLiveRoomToken answer the page. */
@RunWith(RobolectricTestRunner::class)
class WebAuthBridgeTest {

    @After
    fun tearDown() = WebBridgeProviderStore.clear()

    @Test
    fun pagesStartLoginAndRefreshTheirTokens() = AuthTestBackend().use { backend ->
        WebBridgeProviderStore.register(AuthWebBridgeProvider())
        BrivelixWebActivity.enter(backend.app, "https://h5.example/mine.html")
        val page = WebTestPage.openStarted()

        assertTrue(page.call("bs.jumpToLogin").getJSONObject("data").getBoolean("started"))
        backend.loginBySms("13800000001")
        assertFalse(page.call("bs.jumpToLogin").getJSONObject("data").getBoolean("started"))

        page.call("bs.refreshToken", callback = "onToken")
        assertTrue(page.awaitCallback("onToken").getJSONObject("data").getBoolean("refreshed"))

        page.call("bs.refreshUserLiveRoomToken", JSONObject().put("tenantId", "2"), callback = "onOther")
        assertEquals(-1, page.awaitCallback("onOther").getInt("code"))
        page.call("bs.refreshUserLiveRoomToken", JSONObject().put("tenantId", "1"), callback = "onLive")
        assertTrue(page.awaitCallback("onLive").getJSONObject("data").getBoolean("refreshed"))
        // The page is reloaded with the new token shortly after.
        backend.await {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            page.shadow.reloadInvocations == 1
        }
    }
}
