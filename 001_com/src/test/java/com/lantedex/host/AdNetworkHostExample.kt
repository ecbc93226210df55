package com.lantedex.host

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The example host run (not a test; surefire runs it only when asked):
 *   mvn -q -pl 001_com -am test -Dtest=AdNetworkHostExample -Dsurefire.failIfNoSpecifiedTests=false
 * Every adapter of com.lantedex, com.obtara and com.velrilio.adscope loads and shows one ad of each kind; it prints
 * what each adapter reported and the UMT reports sent.
 */
@RunWith(RobolectricTestRunner::class)
class AdNetworkHostExample {
    @Test
    fun run() {
        val host = AdNetworkHost(Robolectric.buildActivity(Activity::class.java).setup().get())
        host.runToBid()
        for (adType in 1..5) {
            host.runUmt(3, "ks-app", "1001$adType", adType)
            host.runUmt(1, "ubix-app", "ubix-slot-$adType", adType)
        }
        host.log.forEach(::println)
        println("UMT reports: " + host.reports().groupingBy { it }.eachCount())
    }
}
