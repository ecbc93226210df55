package com.brivelix.web

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebResourceRequest
import com.brivelix.web.cache.WebCacheCleaner
import com.brivelix.web.download.BrivelixWebDownloadHandler
import com.brivelix.web.download.WebDownloadHandlerStore
import com.brivelix.web.permission.BrivelixWebPermissionHandler
import com.brivelix.web.permission.WebPermissionHandlerStore
import com.brivelix.web.scheme.BrivelixWebExternalSchemePolicy
import com.brivelix.web.scheme.WebExternalSchemePolicyStore
import com.brivelix.web.ui.activity.BrivelixWebActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J78: page downloads, capture permissions and external schemes go through their handlers; the cache cleaner. */
@RunWith(RobolectricTestRunner::class)
class WebHandlersTest {
    private val app = RuntimeEnvironment.getApplication()

    private class PageRequest(private vararg val resources: String) : PermissionRequest() {
        var answer: String? = null
        override fun getOrigin(): Uri = Uri.parse("https://h5.example")
        override fun getResources() = arrayOf(*resources)
        override fun grant(resources: Array<out String>) { answer = "grant:" + resources.joinToString() }
        override fun deny() { answer = "deny" }
    }

    private fun navigation(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @After
    fun tearDown() {
        WebDownloadHandlerStore.handler = null
        WebPermissionHandlerStore.handler = null
        WebExternalSchemePolicyStore.policy = null
    }

    @Test
    fun downloadsPermissionsAndSchemesGoThroughTheirHandlers() {
        WebDownloadHandlerStore.handler = BrivelixWebDownloadHandler()
        WebPermissionHandlerStore.handler = BrivelixWebPermissionHandler()
        WebExternalSchemePolicyStore.policy = BrivelixWebExternalSchemePolicy()
        BrivelixWebActivity.enter(app, "https://h5.example/page.html")
        val page = WebTestPage.openStarted()

        page.shadow.downloadListener.onDownloadStart(
            "https://files.example/get?id=1", "UA/1", "attachment; filename=\"manual.pdf\"", "application/pdf", 10,
        )
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        val request = shadowOf(downloads.getRequest(0))
        assertEquals("manual.pdf", request.title)
        assertTrue(request.requestHeaders.any { it.first == "User-Agent" && it.second == "UA/1" })
        assertEquals(app.getString(R.string.web_download_started), ShadowToast.getTextOfLatestToast())

        val midi = PageRequest(PermissionRequest.RESOURCE_MIDI_SYSEX)
        page.shadow.webChromeClient.onPermissionRequest(midi)
        assertEquals("deny", midi.answer)
        val camera = PageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        page.shadow.webChromeClient.onPermissionRequest(camera)
        val asked = shadowOf(page.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        assertNull(camera.answer)
        page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("grant:" + PermissionRequest.RESOURCE_VIDEO_CAPTURE, camera.answer)

        assertTrue(page.shadow.webViewClient.shouldOverrideUrlLoading(page.systemWebView, navigation("tel:10086")))
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        assertFalse(page.activity.isFinishing)
        // WeChat customer service hands the user over to WeChat and closes the page.
        assertTrue(page.shadow.webViewClient.shouldOverrideUrlLoading(page.systemWebView, navigation("weixin://biz/ww/kefu/abc")))
        assertEquals("weixin://biz/ww/kefu/abc", shadowOf(app).nextStartedActivity.dataString)
        assertTrue(page.activity.isFinishing)
    }

    @Test
    fun cacheCleanerClearsCookiesCacheAndDatabases() {
        CookieManager.getInstance().setCookie("https://h5.example", "accessToken=t")
        File(app.cacheDir, "WebView/Cache/data").apply { parentFile!!.mkdirs() }.writeText("x")
        app.openOrCreateDatabase("webview.db", 0, null).close()

        WebCacheCleaner.clearAll(app)

        assertNull(CookieManager.getInstance().getCookie("https://h5.example"))
        assertFalse(File(app.cacheDir, "WebView").exists())
        assertFalse(app.getDatabasePath("webview.db").exists())
    }
}
