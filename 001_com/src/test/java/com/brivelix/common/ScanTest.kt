package com.brivelix.common

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import com.brivelix.common.scan.ScanBitmapParser
import com.brivelix.common.scan.ScanCameraActivity
import com.brivelix.web.ui.activity.BrivelixWebActivity
import com.brivelix.yuehome.MainActivity
import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.YueStubBackend
import com.brivelix.yuehome.host.loginBySms
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/**
 * From the launcher: Mine's scan opens the scan page (camera permission, camera or album); the result reaches Mine.
 * Each test logs in a different mobile: a second SMS login of the same mobile in one JVM fails in the home pager.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ScanTest {
    private lateinit var app: YueAppDriver

    @After
    fun tearDown() {
        if (::app.isInitialized) app.close()
    }

    /** Logs in by SMS as [mobile] and taps Mine's scan: the system asks for the camera. */
    private fun openScanFromMine(mobile: String) {
        app = YueProcess.startToHome()
        app.loginBySms(mobile)
        app.step("tap:mine_scan")
        val asked = app.describe("scan")
        assertTrue(asked, "permission dialog: allow CAMERA?" in asked)
    }

    private fun qrBitmap(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val pixels = IntArray(240 * 240) { if (matrix[it % 240, it / 240]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888)
    }

    private fun tenantCode(tenantId: String, storeId: Long): String {
        val extra = """{"tenantId":"$tenantId","host":"${YueStubBackend.server.baseUrl()}/gw/$tenantId","tenantName":"%E6%82%A6%E5%AE%B6","tenantLogo":""}"""
        val encoded = Base64.encodeToString(extra.toByteArray(), Base64.NO_WRAP or Base64.URL_SAFE)
        return "https://app.example/invite?tenantid=$tenantId&userId=$storeId&extra=$encoded"
    }

    @Test
    fun leavingTheCameraPageCancelsAndAQrCodeBeforeTheCameraReachesTheCaller() {
        openScanFromMine("13800000001")
        app.step("grant")
        assertTrue(app.activity is ScanCameraActivity)
        app.step("back")
        val left = app.describe("back")
        assertTrue(app.activity is MainActivity)
        assertFalse(left, "toast:" in left)

        app.step("tap:mine_scan")
        app.step("camera:qr=${tenantCode("2", 21)}")
        app.wait(2.0)

        // Another tenant's code: Mine asks before switching to it.
        val screen = app.describe("scanned")
        assertTrue(app.activity is MainActivity)
        assertTrue(screen, "[user_scan_switch_confirm]" in screen)
    }

    @Test
    fun refusingTheCameraGivesPermissionDeniedAndAQrImageFromTheAlbumReachesTheCaller() {
        openScanFromMine("13800000002")
        app.step("deny")
        val denied = app.describe("denied")
        assertTrue(app.activity is MainActivity)
        assertTrue(denied, "toast: 需要相机权限才能扫码" in denied)
        // Mine, resumed, shows the WeChat bind prompt again; a person closes it.
        app.step("tap:关闭")

        app.step("photo:qr={\"type\":5,\"dataInfo\":\"1002\"}")
        app.step("tap:mine_scan")
        app.step("grant")
        app.step("tap:common_scan_album")
        app.step("tap:IMG_0004.png")
        app.wait(2.0)

        // A business code opens its tenant page for the store's staff.
        val screen = app.describe("picked")
        assertTrue(app.activity is BrivelixWebActivity)
        assertTrue(screen, "/pages/mine/liveStatistics?userId=1002" in screen)
    }

    @Test
    fun zxingDecodesAGeneratedQrAndFindsNoneInABlankImage() {
        assertEquals("https://example.com/q?id=42", ScanBitmapParser.parse(qrBitmap("https://example.com/q?id=42")))
        assertNull(ScanBitmapParser.parse(Bitmap.createBitmap(IntArray(100 * 100) { Color.WHITE }, 100, 100, Bitmap.Config.ARGB_8888)))
    }
}
