/*
 * Two tests of configuration fed by the server. The first logs in against AuthTestBackend, reads
 * the centre H5 config and the no-token list from their stores, and opens centre pages with the
 * auth area's provider to see where tokens are injected. The second starts the full app and checks
 * the getCenterPubSystemConfigs and scanQrCode replies in the driver's printout. tearDown resets
 * the global auth, resolver and bridge stores these tests touch.
 */
package com.brivelix.web

import android.webkit.CookieManager
import com.brivelix.auth.AuthTestBackend
import com.brivelix.auth.impl.session.CenterSessionManager
import com.brivelix.auth.impl.web.AuthWebAuthProvider
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.auth.WebAuthProviderStore
import com.brivelix.web.bridge.WebBridgeProviderStore
import com.brivelix.web.config.CenterPubH5Config
import com.brivelix.web.config.CenterPubH5ConfigStore
import com.brivelix.web.cookie.WebCookieInjectionPolicy
import com.brivelix.web.cookie.WebNoTokenListStore
import com.brivelix.web.ui.activity.BrivelixWebActivity
import com.brivelix.web.url.WebUrlResolver
import com.brivelix.web.url.WebUrlResolverStore
import com.brivelix.yuehome.host.YueProcess
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
class WebServerConfigTest {

    @After
    fun tearDown() {
        WebAuthProviderStore.provider = null
        WebUrlResolverStore.resolver = null
        WebBridgeProviderStore.clear()
    }

    /** The centre H5 host and the no-token list come from the server; centre pages use them with the auth area's provider. */
    @Test
    fun centrePagesGetTheServersHostAndTokensOnlyOffTheNoTokenList() = AuthTestBackend().use { backend ->
        backend.loginBySms("13800000001")
        val base = backend.server.baseUrl()
        // The expected config is built from the backend's base URL, so its h5Host is
        // "$base/h5/center".
        assertEquals(CenterPubH5Config("$base/h5/center", "1"), runBlocking { CenterPubH5ConfigStore.requireConfig() })
        // The no-token list holds URL prefixes. /pages/public/help, opened below, falls under the
        // first one.
        assertEquals(listOf("$base/h5/center/pages/public", "$base/h5/center/protocol"), runBlocking { WebNoTokenListStore.get() })

        WebAuthProviderStore.provider = AuthWebAuthProvider()
        // The resolver concatenates h5Host and the path, so "/pages/index/index" becomes
        // "$base/h5/center/pages/index/index". The !! throws if the context has no centre config.
        WebUrlResolverStore.resolver = WebUrlResolver { url, context -> context.centerPubH5Config!!.h5Host + url }
        fun open(path: String): WebTestPage {
            BrivelixWebActivity.enter(
                backend.app, path, authMode = WebAuthMode.CENTER, cookieInjectionPolicy = WebCookieInjectionPolicy.REMOTE_OPS_CONFIG,
            )
            // The URL may be loaded only after setup returns, so the backend is polled until the
            // web view has one.
            return WebTestPage.openStarted().also { page -> backend.await { page.shadow.lastLoadedUrl != null } }
        }
        // Read after login, so the header and cookie checks compare against the session's current
        // token.
        val token = CenterSessionManager.fetchToken()!!

        val index = open("/pages/index/index")
        assertEquals("$base/h5/center/pages/index/index", index.shadow.lastLoadedUrl)
        assertEquals("Bearer $token", index.shadow.lastAdditionalHttpHeaders["Authorization"])
        assertTrue(CookieManager.getInstance().getCookie(index.shadow.lastLoadedUrl).contains("accessToken=$token"))

        // Cookies are wiped first, so an accessToken left by the index page cannot show up on the
        // help URL and hide whether injection was skipped.
        CookieManager.getInstance().removeAllCookies(null)
        val help = open("/pages/public/help")
        // orEmpty because getCookie gives null when no cookie is set for the URL.
        assertFalse(CookieManager.getInstance().getCookie(help.shadow.lastLoadedUrl).orEmpty().contains("accessToken"))
    }

    /** From the app's start: getCenterPubSystemConfigs (whitelisted keys, from the server) and scanQrCode answer the page. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun systemConfigsAndQrScanAnswerThePage() {
        val app = YueProcess.startToHome()
        try {
            app.step("open:/app/web_detail?url=https%3A%2F%2Fh5.example%2Findex.html")
            // appSwitchKey is accepted, and its configValue comes back as a JSON string that is
            // parsed again.
            app.step("js:bs.getCenterPubSystemConfigs={\"configKey\":\"appSwitchKey\"}")
            app.wait(2.0)
            val config = JSONObject(reply(app.describe("config"), "bs.getCenterPubSystemConfigs callback")).getJSONObject("data")
            assertEquals("appSwitchKey", config.getString("configKey"))
            assertTrue(JSONObject(config.getString("configValue")).getBoolean("liveEnabled"))
            // A key outside the whitelist is turned away with code 400.
            app.step("js:bs.getCenterPubSystemConfigs={\"configKey\":\"dbPassword\"}")
            app.wait(2.0)
            val refused = app.describe("refused")
            assertTrue(refused, "\"code\":400" in refused)

            // scanQrCode first asks for CAMERA. After the grant, the camera: step feeds the
            // decoded text, which comes back as qrCodeText.
            app.step("js:bs.scanQrCode")
            val asked = app.describe("scan")
            assertTrue(asked, "permission dialog: allow CAMERA?" in asked)
            app.step("grant")
            app.step("camera:qr=ydj://tenant?code=T1")
            app.wait(2.0)
            val scan = JSONObject(reply(app.describe("scanned"), "bs.scanQrCode callback"))
            assertEquals("ydj://tenant?code=T1", scan.getJSONObject("data").getString("qrCodeText"))
        } finally {
            app.close()
        }
    }

    /**
     * Returns the JSON after "js <call>: " from the single printout line starting with it. A
     * missing or repeated line throws.
     */
    private fun reply(printout: String, call: String) =
        printout.lines().single { it.startsWith("js $call: ") }.substringAfter("$call: ")
}
