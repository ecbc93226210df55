package com.brivelix.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.webkit.CookieManager
import com.brivelix.auth.AuthTestBackend
import com.brivelix.auth.impl.session.CenterSessionManager
import com.brivelix.auth.impl.web.AuthWebAuthProvider
import com.brivelix.common.scan.ScanActivity
import com.brivelix.common.scan.ScanActivityResult
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.auth.WebAuthProviderStore
import com.brivelix.web.bridge.WebBridgeProviderStore
import com.brivelix.web.config.CenterPubH5Config
import com.brivelix.web.config.CenterPubH5ConfigStore
import com.brivelix.web.config.CenterPubSystemConfigBridgeProvider
import com.brivelix.web.cookie.WebCookieInjectionPolicy
import com.brivelix.web.cookie.WebNoTokenListStore
import com.brivelix.web.scan.WebQrScanBridgeProvider
import com.brivelix.web.ui.activity.BrivelixWebActivity
import com.brivelix.web.url.WebUrlResolver
import com.brivelix.web.url.WebUrlResolverStore
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebServerConfigTest {

    @After
    fun tearDown() {
        WebAuthProviderStore.provider = null
        WebUrlResolverStore.resolver = null
        WebBridgeProviderStore.clear()
    }

    /** J79 (and J66 with the auth area's provider): the centre H5 host and the no-token list come from the server. */
    @Test
    fun centrePagesGetTheServersHostAndTokensOnlyOffTheNoTokenList() = AuthTestBackend().use { backend ->
        backend.loginBySms("13800000001")
        val base = backend.server.baseUrl()
        assertEquals(CenterPubH5Config("$base/h5/center", "1"), runBlocking { CenterPubH5ConfigStore.requireConfig() })
        assertEquals(listOf("$base/h5/center/pages/public", "$base/h5/center/protocol"), runBlocking { WebNoTokenListStore.get() })

        WebAuthProviderStore.provider = AuthWebAuthProvider()
        WebUrlResolverStore.resolver = WebUrlResolver { url, context -> context.centerPubH5Config!!.h5Host + url }
        fun open(path: String): WebTestPage {
            BrivelixWebActivity.enter(
                backend.app, path, authMode = WebAuthMode.CENTER, cookieInjectionPolicy = WebCookieInjectionPolicy.REMOTE_OPS_CONFIG,
            )
            return WebTestPage.openStarted().also { page -> backend.await { page.shadow.lastLoadedUrl != null } }
        }
        val token = CenterSessionManager.fetchToken()!!

        val index = open("/pages/index/index")
        assertEquals("$base/h5/center/pages/index/index", index.shadow.lastLoadedUrl)
        assertEquals("Bearer $token", index.shadow.lastAdditionalHttpHeaders["Authorization"])
        assertTrue(CookieManager.getInstance().getCookie(index.shadow.lastLoadedUrl).contains("accessToken=$token"))

        CookieManager.getInstance().removeAllCookies(null)
        val help = open("/pages/public/help")
        assertFalse(CookieManager.getInstance().getCookie(help.shadow.lastLoadedUrl).orEmpty().contains("accessToken"))
    }

    /** J70: getCenterPubSystemConfigs (whitelisted keys, from the server) and scanQrCode answer the page. */
    @Test
    fun systemConfigsAndQrScanAnswerThePage() = AuthTestBackend().use { backend ->
        WebBridgeProviderStore.register(CenterPubSystemConfigBridgeProvider())
        WebBridgeProviderStore.register(WebQrScanBridgeProvider())
        BrivelixWebActivity.enter(backend.app, "https://h5.example/")
        val page = WebTestPage.openStarted()

        page.call("bs.getCenterPubSystemConfigs", JSONObject().put("configKey", "appSwitchKey"), callback = "onConfig")
        val config = page.awaitCallback("onConfig").getJSONObject("data")
        assertEquals("appSwitchKey", config.getString("configKey"))
        assertTrue(JSONObject(config.getString("configValue")).getBoolean("liveEnabled"))
        assertEquals(400, page.call("bs.getCenterPubSystemConfigs", JSONObject().put("configKey", "dbPassword")).getInt("code"))

        shadowOf(backend.app).grantPermissions(Manifest.permission.CAMERA)
        page.call("bs.scanQrCode", callback = "onScan")
        val scan = Robolectric.buildActivity(ScanActivity::class.java, shadowOf(page.activity).nextStartedActivity).setup().get()
        val camera = shadowOf(scan).nextStartedActivityForResult.intent
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra(ScanActivityResult.EXTRA_SCAN_RESULT, "ydj://tenant?code=T1"))
        assertEquals("ydj://tenant?code=T1", page.awaitCallback("onScan").getJSONObject("data").getString("qrCodeText"))
    }
}
