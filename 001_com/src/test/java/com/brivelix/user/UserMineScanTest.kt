/*
 * Starts the whole app from its launcher through YueProcess and drives it by text steps to check
 * what Mine's QR scanner does with tenant invites and business codes. scanFromMine logs in, taps
 * scan, grants the camera and shows the code to the camera. Assertions then search the text that
 * describe returns, where views appear as their bracketed ids. tenantCode builds an invite whose
 * extra parameter is URL-safe Base64 JSON pointing the gateway at the stub backend.
 */
package com.brivelix.user

import android.util.Base64
import com.brivelix.web.ui.activity.BrivelixWebActivity
import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.YueStubBackend
import com.brivelix.yuehome.host.loginBySms
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** Scan a QR from Mine (tenant codes, business codes) from the launcher. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class UserMineScanTest {
    /**
     * Set only by scanFromMine; tearDown checks isInitialized so a test failing before startup
     * does not throw again.
     */
    private lateinit var app: YueAppDriver

    @After
    fun tearDown() {
        if (::app.isInitialized) app.close()
    }

    /** Logs in by SMS as [mobile], taps Mine's scan, lets the camera and holds [code] before it. */
    private fun scanFromMine(mobile: String, code: String) {
        // The steps must run in this order: log in, open the scanner, answer the permission
        // prompt, then present the code; the 2 s wait lets the scan be handled before assertions.
        app = YueProcess.startToHome()
        app.loginBySms(mobile)
        app.step("tap:mine_scan")
        app.step("grant")
        app.step("camera:qr=$code")
        app.wait(2.0)
    }

    private fun tenantCode(tenantId: String, storeId: Long): String {
        // The host points at the stub backend's /gw/<tenantId> path, so the switch after
        // confirming reaches a server the test controls.
        val gateway = YueStubBackend.server.baseUrl() + "/gw/$tenantId"
        val extra = """{"tenantId":"$tenantId","host":"$gateway","tenantName":"%E6%82%A6%E5%AE%B6","tenantLogo":""}"""
        // NO_WRAP keeps the value on one line and URL_SAFE uses '-' and '_' instead of '+' and
        // '/', so it fits in a query parameter unescaped.
        val encoded = Base64.encodeToString(extra.toByteArray(), Base64.NO_WRAP or Base64.URL_SAFE)
        return "https://app.example/invite?tenantid=$tenantId&userId=$storeId&extra=$encoded"
    }

    @Test
    fun anotherTenantsCodeSwitchesToThatTenantAfterConfirming() {
        // Invites the account into tenant 2 with store 21; after confirming, Mine should show
        // store 21.
        scanFromMine("13800000001", tenantCode("2", 21))
        val asked = app.describe("confirm")
        assertTrue(asked, "[user_scan_switch_confirm]" in asked)

        app.step("tap:user_scan_switch_confirm")
        app.wait(3.0)

        val screen = app.describe("switched")
        assertTrue(screen, "西区中心店 (ID: 21)" in screen)
    }

    @Test
    fun aTenantCodeWhoseExtraHoldsUrlSafeCharactersAsksToSwitch() {
        // 102 bytes, so no '=' padding; the logo's "???" encodes to "Pz8_".
        val extra = """{"tenantLogo":"???","tenantId":"2","host":"https://gw.example/gw/2","tenantName":"%E6%82%A6%E5%AE%B6"}"""
        // Its gateway host is not the stub backend, so the test checks only that the confirm
        // prompt appears.
        val encoded = Base64.encodeToString(extra.toByteArray(), Base64.NO_WRAP or Base64.URL_SAFE)
        scanFromMine("13800000001", "https://app.example/invite?tenantid=2&userId=21&extra=$encoded")

        val asked = app.describe("confirm")
        assertTrue(asked, "[user_scan_switch_confirm]" in asked)
    }

    @Test
    fun aBusinessCodeOpensItsTenantPageForStoreStaff() {
        // A business code is JSON rather than a URL; type 5 with dataInfo 1002 should open the
        // live statistics page for user 1002.
        scanFromMine("13800000002", """{"type":5,"dataInfo":"1002"}""")

        val screen = app.describe("scanned")
        assertTrue(app.activity is BrivelixWebActivity)
        assertTrue(screen, "/pages/mine/liveStatistics?userId=1002" in screen)
    }
}
