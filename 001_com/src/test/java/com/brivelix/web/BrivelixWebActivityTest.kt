/*
 * Drives BrivelixWebActivity under Robolectric in two ways. The first two tests start it with
 * enter and build it through WebTestPage.openStarted. The location test walks the whole app
 * through YueProcess. Where stub resolver, auth, cookie and host providers are used, they are put
 * into global stores before the page starts. The tests then read what the shadow web view loaded,
 * which headers it sent and what the shared CookieManager holds. tearDown resets those
 * process-wide stores after each test, so no stub carries over into the next test.
 */
package com.brivelix.web

import android.content.Intent
import android.webkit.CookieManager
import androidx.appcompat.widget.Toolbar
import com.brivelix.web.auth.WebAuthCookieRequest
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.auth.WebAuthProvider
import com.brivelix.web.auth.WebAuthProviderStore
import com.brivelix.web.auth.WebAuthRequest
import com.brivelix.web.cookie.WebCookieProvider
import com.brivelix.web.cookie.WebCookieProviderStore
import com.brivelix.web.cookie.WebCookieRequest
import com.brivelix.web.host.TenantH5HostProvider
import com.brivelix.web.host.TenantH5HostProviderStore
import com.brivelix.web.ui.activity.BrivelixWebActivity
import com.brivelix.web.url.WebUrlResolver
import com.brivelix.web.url.WebUrlResolverStore
import com.brivelix.yuehome.host.YueProcess
import java.util.Locale
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
class BrivelixWebActivityTest {
    /**
     * A getter, not a stored value, so each access reads the application Robolectric set up for
     * the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // All four stores are global. Clearing them keeps a test that sets none, such as
        // pageBasicsAnswerThePage, from running with an earlier test's stubs.
        WebUrlResolverStore.resolver = null
        WebAuthProviderStore.provider = null
        WebCookieProviderStore.provider = null
        TenantH5HostProviderStore.provider = null
    }

    /** A relative page gets its auth mode's host, the session cookies, the auth header and the page title. */
    @Test
    fun tenantPageIsResolvedAndLoadedWithCookiesAndHeaders() {
        // The suspend loader supplies context.tenantH5Host, which the resolver below joins to
        // relative paths.
        TenantH5HostProviderStore.provider = object : TenantH5HostProvider {
            override suspend fun loadTenantH5Host() = "https://tenant-h5.example"
        }
        WebUrlResolverStore.resolver = WebUrlResolver { url, context ->
            if (url.startsWith("/")) "${context.tenantH5Host}$url" else url
        }
        // The header carries the auth mode in lower case, so WebAuthMode.TENANT yields "Bearer
        // tenant-token". The Authorization assertion therefore also checks which mode reached the
        // provider.
        WebAuthProviderStore.provider = object : WebAuthProvider {
            override fun provideHeaders(request: WebAuthRequest) =
                mapOf("Authorization" to "Bearer ${request.authMode.name.lowercase(Locale.ROOT)}-token")

            // The access-token cookie is returned only when forceInjectCookie is true. Finding it
            // in the cookie jar shows the request that reached the provider had that flag set.
            override fun provideCookies(request: WebAuthCookieRequest) =
                if (request.forceInjectCookie) listOf("accessToken=tenant-token; Path=/") else emptyList()
        }
        // A separate cookie source. Its cookie and the auth cookie must both end up on the same
        // resolved URL.
        WebCookieProviderStore.provider = object : WebCookieProvider {
            override fun provideCookies(request: WebCookieRequest) = listOf("tenantId=1; Path=/")
        }

        BrivelixWebActivity.enter(app, "/pages/index/alive?activityId=7", authMode = WebAuthMode.TENANT, requiresToken = true)
        // openStarted takes the intent enter just queued and builds the activity through onResume.
        // It fails if anything other than BrivelixWebActivity was started.
        val page = WebTestPage.openStarted()

        val url = "https://tenant-h5.example/pages/index/alive?activityId=7"
        assertEquals(url, page.shadow.lastLoadedUrl)
        assertEquals("Bearer tenant-token", page.shadow.lastAdditionalHttpHeaders["Authorization"])
        // Cookies are read back for the resolved absolute URL, not the relative path, because
        // CookieManager keys them by URL.
        val cookies = CookieManager.getInstance().getCookie(url)
        assertTrue(cookies, cookies.contains("accessToken=tenant-token") && cookies.contains("tenantId=1"))

        val toolbar = page.activity.findViewById<Toolbar>(R.id.web_toolbar)
        // Before the page reports a title, the toolbar shows the default string resource.
        assertEquals(page.activity.getString(R.string.web_title_default), toolbar.title)
        // No page script runs here, so the title and full progress are fed to the activity's
        // WebChromeClient by hand. After these two calls the toolbar is expected to show the
        // page's title.
        page.shadow.webChromeClient.onReceivedTitle(page.systemWebView, "直播间")
        page.shadow.webChromeClient.onProgressChanged(page.systemWebView, 100)
        assertEquals("直播间", toolbar.title)
    }

    /** The page basics answer a page's calls (getLocationInfo: below). */
    @Test
    fun pageBasicsAnswerThePage() {
        BrivelixWebActivity.enter(app, "https://h5.example/index.html", title = "帮助")
        val page = WebTestPage.openStarted()

        // canIUse is asked both with a bare method name and with an object holding apiName. An
        // unknown name answers supported = false.
        page.call("bs.canIUse", "getAppContext").getJSONObject("data").let {
            assertTrue(it.getBoolean("supported"))
            assertEquals("1.0.0", it.getString("sinceVersion"))
        }
        assertFalse(page.call("bs.canIUse", JSONObject().put("apiName", "bs.nope")).getJSONObject("data").getBoolean("supported"))
        // hasNativeMethod is asked with type "asyn" and answers a plain boolean under data.
        assertTrue(page.call("_dsb.hasNativeMethod", JSONObject().put("name", "callPhone").put("type", "asyn")).getBoolean("data"))
        assertEquals(app.packageName, page.call("bs.getAppContext").getJSONObject("data").getString("packageName"))

        // The number 5 is stored and read back as the string "5". After removeStorage, the read
        // gives back an empty value rather than failing.
        assertTrue(page.call("bs.setStorage", JSONObject().put("key", "k").put("value", 5)).getBoolean("data"))
        assertEquals("5", page.call("bs.getStorage", JSONObject().put("key", "k")).getJSONObject("data").getString("value"))
        page.call("bs.removeStorage", JSONObject().put("key", "k"))
        assertEquals("", page.call("bs.getStorage", JSONObject().put("key", "k")).getJSONObject("data").getString("value"))

        // Spaces in the number are dropped: "400 800 0001" dials tel:4008000001 through
        // ACTION_DIAL, checked on the next activity the web activity started.
        assertEquals(0, page.call("bs.callPhone", JSONObject().put("phone", "400 800 0001")).getInt("code"))
        shadowOf(page.activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:4008000001", it.dataString)
        }

        // closeWebContainer replies true and leaves the activity finishing.
        assertTrue(page.call("bs.closeWebContainer").getBoolean("data"))
        assertTrue(page.activity.isFinishing)
    }

    /** getLocationInfo from the app's start: the page's call waits for the permission dialog, then for the phone's fix. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun locationReachesThePageOnceAllowed() {
        // startToHome returns a driver that takes text steps and must be closed, hence the finally
        // block.
        val app = YueProcess.startToHome()
        try {
            // The page address is percent-encoded as the url query parameter of the web_detail
            // route.
            app.step("open:/app/web_detail?url=https%3A%2F%2Fh5.example%2Findex.html")
            app.step("js:bs.getLocationInfo")
            val asked = app.describe("location")
            // The call first raises a permission dialog for both fine and coarse location; nothing
            // reaches the page before the grant step.
            assertTrue(asked, "permission dialog: allow ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION?" in asked)
            app.step("grant")
            // The fix 31.23,121.47 is injected after the grant, and the reply must carry it back
            // to within 1e-6.
            app.step("location:31.23,121.47")
            val located = app.describe("located")
            // single requires exactly one callback line in the printout, so a missing or repeated
            // callback fails the test.
            val reply = JSONObject(located.lines().single { it.startsWith("js bs.getLocationInfo callback: ") }.substringAfter("callback: "))
            assertEquals(31.23, reply.getJSONObject("data").getDouble("latitude"), 1e-6)
            assertEquals(121.47, reply.getJSONObject("data").getDouble("longitude"), 1e-6)
        } finally {
            app.close()
        }
    }
}
