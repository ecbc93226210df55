package com.brivelix.web

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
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

@RunWith(RobolectricTestRunner::class)
class BrivelixWebActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        WebUrlResolverStore.resolver = null
        WebAuthProviderStore.provider = null
        WebCookieProviderStore.provider = null
        TenantH5HostProviderStore.provider = null
    }

    /** J66: a relative page gets its auth mode's host, the session cookies, the auth header and the page title. */
    @Test
    fun tenantPageIsResolvedAndLoadedWithCookiesAndHeaders() {
        TenantH5HostProviderStore.provider = object : TenantH5HostProvider {
            override suspend fun loadTenantH5Host() = "https://tenant-h5.example"
        }
        WebUrlResolverStore.resolver = WebUrlResolver { url, context ->
            if (url.startsWith("/")) "${context.tenantH5Host}$url" else url
        }
        WebAuthProviderStore.provider = object : WebAuthProvider {
            override fun provideHeaders(request: WebAuthRequest) =
                mapOf("Authorization" to "Bearer ${request.authMode.name.lowercase(Locale.ROOT)}-token")

            override fun provideCookies(request: WebAuthCookieRequest) =
                if (request.forceInjectCookie) listOf("accessToken=tenant-token; Path=/") else emptyList()
        }
        WebCookieProviderStore.provider = object : WebCookieProvider {
            override fun provideCookies(request: WebCookieRequest) = listOf("tenantId=1; Path=/")
        }

        BrivelixWebActivity.enter(app, "/pages/index/alive?activityId=7", authMode = WebAuthMode.TENANT, requiresToken = true)
        val page = WebTestPage.openStarted()

        val url = "https://tenant-h5.example/pages/index/alive?activityId=7"
        assertEquals(url, page.shadow.lastLoadedUrl)
        assertEquals("Bearer tenant-token", page.shadow.lastAdditionalHttpHeaders["Authorization"])
        val cookies = CookieManager.getInstance().getCookie(url)
        assertTrue(cookies, cookies.contains("accessToken=tenant-token") && cookies.contains("tenantId=1"))

        val toolbar = page.activity.findViewById<Toolbar>(R.id.web_toolbar)
        assertEquals(page.activity.getString(R.string.web_title_default), toolbar.title)
        page.shadow.webChromeClient.onReceivedTitle(page.systemWebView, "直播间")
        page.shadow.webChromeClient.onProgressChanged(page.systemWebView, 100)
        assertEquals("直播间", toolbar.title)
    }

    /** J67: the page basics answer a page's calls. */
    @Test
    fun pageBasicsAnswerThePage() {
        BrivelixWebActivity.enter(app, "https://h5.example/index.html", title = "帮助")
        val page = WebTestPage.openStarted()

        page.call("bs.canIUse", "getAppContext").getJSONObject("data").let {
            assertTrue(it.getBoolean("supported"))
            assertEquals("1.0.0", it.getString("sinceVersion"))
        }
        assertFalse(page.call("bs.canIUse", JSONObject().put("apiName", "bs.nope")).getJSONObject("data").getBoolean("supported"))
        assertTrue(page.call("_dsb.hasNativeMethod", JSONObject().put("name", "callPhone").put("type", "asyn")).getBoolean("data"))
        assertEquals(app.packageName, page.call("bs.getAppContext").getJSONObject("data").getString("packageName"))

        assertTrue(page.call("bs.setStorage", JSONObject().put("key", "k").put("value", 5)).getBoolean("data"))
        assertEquals("5", page.call("bs.getStorage", JSONObject().put("key", "k")).getJSONObject("data").getString("value"))
        page.call("bs.removeStorage", JSONObject().put("key", "k"))
        assertEquals("", page.call("bs.getStorage", JSONObject().put("key", "k")).getJSONObject("data").getString("value"))

        assertEquals(0, page.call("bs.callPhone", JSONObject().put("phone", "400 800 0001")).getInt("code"))
        shadowOf(page.activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:4008000001", it.dataString)
        }

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        page.call("bs.getLocationInfo", callback = "onLocation")
        shadowOf(locationManager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 31.23
            longitude = 121.47
        })
        page.awaitCallback("onLocation").getJSONObject("data").let {
            assertEquals(31.23, it.getDouble("latitude"), 1e-6)
            assertEquals(121.47, it.getDouble("longitude"), 1e-6)
        }

        assertTrue(page.call("bs.closeWebContainer").getBoolean("data"))
        assertTrue(page.activity.isFinishing)
    }
}
