package com.brivelix.web

import android.net.Uri
import android.webkit.CookieManager
import com.brivelix.auth.impl.session.TenantSessionManager
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.YueStubBackend
import com.brivelix.yuehome.host.loginBySms
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/**
 * From the app's start: jumpToLogin, refreshToken and refreshUserLiveRoomToken answer the page, whose cookies and
 * auth header follow the session (after the login, after the live-room token's reload, on a link followed).
 */
@RunWith(RobolectricTestRunner::class)
class WebAuthBridgeTest {

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun pagesStartLoginAndRefreshTheirTokens() {
        val app = YueProcess.startToHome()
        try {
            val base = YueStubBackend.server.baseUrl()
            app.step("open:ydj://web?scope=tenant&cookie=remote&url=" + Uri.encode("$base/h5/tenant/1/pages/index/alive?activityId=801"))
            fun page() = WebTestPage(app.activity!!).shadow
            fun cookies() = CookieManager.getInstance().getCookie(page().lastLoadedUrl).orEmpty()
            fun token() = TenantSessionManager.fetchWebSession()!!.accessToken

            app.step("js:bs.jumpToLogin")
            assertTrue("\"started\":true" in app.describe("login"))
            app.loginBySms("13800000001")
            // The tenant the login fetches in the background may come after the page is back; its cookies follow it.
            app.settleUntil { "accessToken=" in cookies() }
            val loggedIn = token()
            assertTrue(cookies(), "accessToken=$loggedIn" in cookies() && "centerPubUid=1001" in cookies())
            app.step("js:bs.jumpToLogin")
            assertTrue("\"started\":false" in app.describe("logged in"))

            app.step("js:bs.refreshToken")
            app.wait(1.0)
            assertTrue("js bs.refreshToken callback: {\"code\":0,\"data\":{\"refreshed\":true}}" in app.describe("token"))
            app.step("js:bs.refreshUserLiveRoomToken={\"tenantId\":\"2\"}")
            app.wait(1.0)
            assertTrue("js bs.refreshUserLiveRoomToken callback: {\"code\":-1" in app.describe("other tenant"))
            app.step("js:bs.refreshUserLiveRoomToken={\"tenantId\":\"1\"}")
            app.wait(1.0)
            // The page is loaded anew with the living session the refresh fetched.
            val live = token()
            assertNotEquals(loggedIn, live)
            assertTrue(cookies(), "accessToken=$live" in cookies())
            assertEquals("Bearer $live", page().lastAdditionalHttpHeaders["Authorization"])

            app.step("web:link={server}/h5/tenant/1/pages/mine/order")
            assertEquals("$base/h5/tenant/1/pages/mine/order", page().lastLoadedUrl)
            assertEquals("Bearer $live", page().lastAdditionalHttpHeaders["Authorization"])
        } finally {
            app.close()
        }
    }
}
