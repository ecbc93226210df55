/*
 * Wraps a set-up Activity in AdNetworkHost, drives the adapters through init, load and show, and
 * checks the lines the host logs and the reports it collects. The first test covers five ad types
 * on two networks; the others check a single dismissal and the no-ad paths.
 */
package com.lantedex.host

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The ad network adapters, loaded by their hosts (stand-ins played by AdNetworkHost): init, load, show, report. */
@RunWith(RobolectricTestRunner::class)
class AdNetworkAdaptersTest {
    /**
     * setup() takes the activity through create, start and resume, so the adapters get a running
     * activity.
     */
    private fun host() = AdNetworkHost(Robolectric.buildActivity(Activity::class.java).setup().get())

    @Test
    fun everyAdapterInitialisesLoadsShowsAndReports() {
        val host = host()
        host.runToBid()
        for (adType in 1..5) {
            // Network 3 gets positions "1001" + adType (10011 to 10015) and network 1 gets
            // "ubix-slot-" + adType. These are the ten runs whose show lines are checked below.
            host.runUmt(3, "ks-app", "1001$adType", adType)
            host.runUmt(1, "ubix-app", "ubix-slot-$adType", adType)
        }
        val log = host.log
        assertTrue(log.contains("UMT init: initSuccess"))
        val shown = mapOf(
            "UMT splash" to "splashAdShow", "UMT banner" to "bannerAdShow", "UMT interstitial" to "videoAdClosed",
            "UMT reward" to "videoAdReward true", "UMT native" to "nativeAdShow", "adscope splash" to "splashAdShow",
            "adscope reward" to "videoAdReward true", "AM native" to "nativeAdShow",
        )
        shown.forEach { (name, event) -> assertTrue("$name: $event in $log", log.contains("$name: $event")) }
        // Two networks times five ad types: ten show lines expected.
        for (adn in listOf(1, 3)) for (adType in 1..5) assertTrue(log.contains("adn $adn type $adType: show"))
        // Client bidding: each custom adapter bid the eCPM its network gave.
        assertEquals(7, log.count { it.endsWith("loadBiddingSuccess 100") })
        assertTrue(host.reports().containsAll(listOf("adn_load", "material")))
    }

    @Test
    fun aKuaishouInterstitialIsDismissedOnce() {
        val host = host()
        host.runUmt(3, "ks-app", "10015", 5)
        // Counting exactly one catches a dismissal that is reported twice.
        assertEquals(1, host.log.count { it == "adn 3 type 5: dismiss" })
    }

    @Test
    fun anUnknownNetworkAndANoFillEndAsNoAd() {
        val host = host()
        host.runUmt(9, "x-app", "x-slot", 1)
        host.runUmt(3, "ks-app", "not-a-position", 1)
        // Comparing the whole log asserts that these two lines are all that is logged, in call
        // order.
        assertEquals(
            listOf(
                "adn 9 type 1: no ad ErrorInfo{500201, adn init adapter path empty}",
                "adn 3 type 1: no ad ErrorInfo{40003, no fill}",
            ),
            host.log,
        )
    }
}
