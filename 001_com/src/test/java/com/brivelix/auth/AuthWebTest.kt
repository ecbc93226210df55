/*
 * Checks how the auth area lends its sessions to web pages. setUp logs in by SMS and refreshes
 * TenantCapability, so both a center token and a tenant web session exist before each test. The
 * first test reads headers and cookies from AuthWebAuthProvider for a GET and a POST of the same
 * page. The second registers AuthWebBridgeProvider's methods in a WebBridgeRegistry and calls them
 * as a page would. Every script sent back through the callback goes into scripts, which is cleared
 * between calls.
 */
package com.brivelix.auth

import android.app.Application
import androidx.activity.ComponentActivity
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.impl.session.CenterSessionManager
import com.brivelix.auth.impl.session.TenantSessionManager
import com.brivelix.auth.impl.web.AuthWebAuthProvider
import com.brivelix.auth.impl.web.AuthWebBridgeProvider
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.web.auth.WebAuthCookieRequest
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.auth.WebAuthRequest
import com.brivelix.web.bridge.WebBridgeCallback
import com.brivelix.web.bridge.WebBridgeContext
import com.brivelix.web.bridge.WebBridgeRegistry
import com.brivelix.web.view.BrivelixWebView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The session token on pages (header, cookie) and the bridge methods refreshToken and refreshUserLiveRoomToken. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthWebTest {
    private lateinit var backend: AuthTestBackend
    private val scripts = mutableListOf<String>()

    @Before
    fun setUp() {
        backend = AuthTestBackend()
        backend.loginBySms("13800000002")
        // Refreshed here so that fetchWebSession, read with !! in both tests, has a session to
        // return.
        runBlocking { Aster.resolve(TenantCapability::class.java)!!.refresh() }
    }

    @After
    fun tearDown() = backend.close()

    @Test
    fun pagesGetTheCenterOrTenantTokenAsHeaderAndCookie() {
        val provider = AuthWebAuthProvider()
        val page = WebAuthRequest("https://h5.example/mall/index.html", "GET", emptyMap(), true, WebAuthMode.CENTER)

        // A GET in CENTER mode gets the center token as a Bearer Authorization header.
        assertEquals(mapOf("Authorization" to "Bearer ${CenterSessionManager.fetchToken()}"), provider.provideHeaders(page))
        // The cookie request asks for TENANT mode and forces injection, so the tenant web
        // session's access token is set as a cookie on path /.
        assertEquals(
            listOf("accessToken=${TenantSessionManager.fetchWebSession()!!.accessToken}; Path=/"),
            provider.provideCookies(WebAuthCookieRequest(page.url, WebAuthMode.TENANT, forceInjectCookie = true)),
        )
        // The same page sent as POST gets no header at all.
        assertEquals(emptyMap<String, String>(), provider.provideHeaders(page.copy(method = "POST")))
    }

    @Test
    fun bridgeRefreshesTheTokenAndOnlyTheCurrentTenantsLiveRoomToken() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val context = WebBridgeContext(activity, BrivelixWebView(activity))
        val registry = WebBridgeRegistry().also { AuthWebBridgeProvider().register(it) }
        // Looks each method up under the "bs." prefix and invokes it as a page would, with a
        // callback named cb that appends every script it is given.
        fun call(method: String, args: String?) =
            registry.find("bs.$method")!!.method.invoke(context, args, WebBridgeCallback("cb") { scripts += it })

        call("refreshToken", null)
        // Completion shows up as a callback script containing "refreshed".
        backend.await { scripts.any { it.contains("refreshed") } }

        scripts.clear()
        // Asking for tenant 2 is refused: exactly one script comes back, and it carries the
        // refusal text checked below.
        call("refreshUserLiveRoomToken", """{"tenantId":"2"}""")
        backend.await { scripts.isNotEmpty() }
        assertTrue(scripts.single().contains("只能刷新当前租户 token"))

        scripts.clear()
        val before = TenantSessionManager.fetchWebSession()!!.accessToken
        // With tenantId 0 the refresh goes through, and the web session's access token must then
        // differ from the one read just before.
        call("refreshUserLiveRoomToken", """{"tenantId":"0"}""")
        backend.await { scripts.any { it.contains("refreshed") } }
        assertNotEquals(before, TenantSessionManager.fetchWebSession()!!.accessToken)
    }
}
