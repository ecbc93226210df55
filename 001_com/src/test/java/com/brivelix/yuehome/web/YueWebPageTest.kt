/*
 * Fills the web stores with the app's own URL resolver, cookie, auth and tenant host providers. It
 * then opens a tenant-mode page that needs a token after an SMS login, and checks the URL it
 * loads, the Authorization header and the cookies. tearDown sets each store back to null so that
 * later tests see none of these providers.
 */
package com.brivelix.yuehome.web

import android.webkit.CookieManager
import com.brivelix.auth.AuthTestBackend
import com.brivelix.auth.impl.session.TenantSessionManager
import com.brivelix.auth.impl.web.AuthWebAuthProvider
import com.brivelix.web.WebTestPage
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.auth.WebAuthProviderStore
import com.brivelix.web.cookie.WebCookieProviderStore
import com.brivelix.web.host.TenantH5HostProviderStore
import com.brivelix.web.ui.activity.BrivelixWebActivity
import com.brivelix.web.url.WebUrlResolverStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** With the app's own providers: a tenant page on the server's H5 host, with the session's cookies and header. */
@RunWith(RobolectricTestRunner::class)
class YueWebPageTest {

    @After
    fun tearDown() {
        WebUrlResolverStore.resolver = null
        WebCookieProviderStore.provider = null
        WebAuthProviderStore.provider = null
        TenantH5HostProviderStore.provider = null
    }

    @Test
    fun liveRoomOpensOnTheTenantHostWithTheTenantSession() = AuthTestBackend().use { backend ->
        backend.loginBySms("13800000001")
        // The stores as the app's web initializer fills them.
        WebUrlResolverStore.resolver = BrivelixWebUrlResolver("")
        WebCookieProviderStore.provider = YueWebCookieProvider()
        WebAuthProviderStore.provider = AuthWebAuthProvider()
        TenantH5HostProviderStore.provider = YueTenantH5HostProvider()

        // A relative path: the providers set above turn it into a URL on the server's H5 host.
        BrivelixWebActivity.enter(backend.app, "/pages/index/alive?activityId=801", requiresToken = true, authMode = WebAuthMode.TENANT)
        val page = WebTestPage.openStarted()
        // The page loads asynchronously; await blocks until the WebView shadow has recorded a URL.
        backend.await { page.shadow.lastLoadedUrl != null }

        val url = page.shadow.lastLoadedUrl
        // Tenant 1 goes into the path as /h5/tenant/1, and because the path already has a query,
        // tenantid=1 is appended with &.
        assertEquals("${backend.server.baseUrl()}/h5/tenant/1/pages/index/alive?activityId=801&tenantid=1", url)
        // The token read back from the session manager must match both the header and the
        // accessToken cookie.
        val token = TenantSessionManager.fetchWebSession()!!.accessToken
        assertEquals("Bearer $token", page.shadow.lastAdditionalHttpHeaders["Authorization"])
        val cookies = CookieManager.getInstance().getCookie(url)
        // getCookie returns every cookie for the URL in one string, so each name=value pair is
        // checked as a substring.
        listOf("accessToken=$token", "tenantId=1", "centerPubUid=1001", "hostEnv=0").forEach {
            assertTrue("$it in $cookies", cookies.contains(it))
        }
    }
}
