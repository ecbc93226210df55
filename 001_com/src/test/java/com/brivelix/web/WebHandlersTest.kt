/*
 * Two kinds of check. The first drives the full app through web: steps that play a page's
 * download, permission requests and link clicks, and reads each outcome from the driver's
 * printout. The second fills the cookie jar, the WebView cache directory and a database file, then
 * requires WebCacheCleaner.clearAll to remove all three.
 */
package com.brivelix.web

import android.webkit.CookieManager
import com.brivelix.web.cache.WebCacheCleaner
import com.brivelix.web.ui.activity.BrivelixWebActivity
import com.brivelix.yuehome.host.YueProcess
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication

/** Page downloads, capture permissions and external schemes go through their handlers; the cache cleaner. */
@RunWith(RobolectricTestRunner::class)
class WebHandlersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** From the app's start: a page's download, capture request and outside links reach the app's handlers. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun downloadsPermissionsAndSchemesGoThroughTheirHandlers() {
        val driver = YueProcess.startToHome()
        try {
            driver.step("open:/app/web_detail?url=https%3A%2F%2Fh5.example%2Fpage.html")
            driver.step("web:download={server}/download/manual.pdf")
            val download = driver.describe("download")
            assertTrue(download, "toast: 开始下载" in download)
            assertTrue(download, "notification: manual.pdf: 下载完成" in download)

            // midi is refused with no dialog. camera raises the CAMERA permission dialog, and
            // after the grant the page gets VIDEO_CAPTURE.
            driver.step("web:permission=midi")
            assertTrue("web permission midi: denied" in driver.describe("midi"))
            driver.step("web:permission=camera")
            assertTrue("permission dialog: allow CAMERA?" in driver.describe("camera"))
            driver.step("grant")
            assertTrue("web permission camera: granted VIDEO_CAPTURE" in driver.describe("granted"))

            // A tel: link is taken by the app and sent out as ACTION_VIEW, while the web activity
            // stays in front.
            driver.step("web:link=tel:10086")
            val dial = driver.describe("tel")
            assertTrue(dial, "web link tel:10086: the app took it" in dial && "outside the app: android.intent.action.VIEW tel:10086" in dial)
            assertTrue(driver.activity is BrivelixWebActivity)
            // A script link is left to the page.
            driver.step("web:link=javascript:void(0)")
            assertTrue("web link javascript:void(0): the page loads it" in driver.describe("javascript"))
            // WeChat customer service hands the user over to WeChat and closes the page.
            driver.step("web:link=weixin://biz/ww/kefu/abc")
            assertTrue("outside the app: android.intent.action.VIEW weixin://biz/ww/kefu/abc" in driver.describe("kefu"))
            // After the WeChat link, the foreground activity is no longer the web activity,
            // because it closed.
            assertFalse(driver.activity is BrivelixWebActivity)
        } finally {
            driver.close()
        }
    }

    @Test
    fun cacheCleanerClearsCookiesCacheAndDatabases() {
        CookieManager.getInstance().setCookie("https://h5.example", "accessToken=t")
        // The file is nested under cacheDir/WebView, so the check below can require that whole
        // directory to be gone.
        File(app.cacheDir, "WebView/Cache/data").apply { parentFile!!.mkdirs() }.writeText("x")
        // The database is closed at once; only the existence of its file matters to the check.
        app.openOrCreateDatabase("webview.db", 0, null).close()

        WebCacheCleaner.clearAll(app)

        // getCookie gives null once no cookie is left for the URL.
        assertNull(CookieManager.getInstance().getCookie("https://h5.example"))
        assertFalse(File(app.cacheDir, "WebView").exists())
        assertFalse(app.getDatabasePath("webview.db").exists())
    }
}
