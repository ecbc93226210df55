package com.brivelix.yuehome.ad.tobid

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.brivelix.aster.runtime.Aster
import com.brivelix.common.CommonTestBackend
import com.brivelix.common.storage.LocalStore
import com.brivelix.common.awaitOnMain
import com.brivelix.yuehome.ad.SplashAdHandle
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J80: the splash ad from the slot config the server gives, through the ad SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
class TobidSplashAdTest {
    private class Recorder : TobidAdManager.SplashAdCallback {
        val events = mutableListOf<String>()
        var handle: Any? = null
        override fun onAdLoaded(ad: Any?) { handle = ad; events += "loaded" }
        override fun onAdShow(exposureSeconds: Long?) { events += "show:$exposureSeconds" }
        override fun onAdDismiss() { events += "dismiss" }
        override fun onAdFailed(msg: String?) { events += "failed:$msg" }
    }

    @Before
    fun setUp() {
        CommonTestBackend.install()
        Aster.install(CommonTestBackend.app, emptyList()) // no tenant chosen, no user signed in
        runBlocking { LocalStore.space("tobid_ad_slot_load_control").clear() } // no ad shown yet
    }

    @After
    fun tearDown() {
        System.clearProperty("velrilio.sdk.noFill")
        TobidAdManager.destroyPendingSplashAd()
    }

    @Test
    fun noFillSkipsThenThePlainAdShowsThenFrequencyControlHoldsTheNextOneBack() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity).also(activity::setContentView)
        fun load(): Recorder {
            val r = Recorder()
            TobidAdManager.loadSplashAd(activity, container, r)
            awaitOnMain { r.events.firstOrNull { it.startsWith("show") || it.startsWith("failed") } }
            return r
        }

        System.setProperty("velrilio.sdk.noFill", "stub-splash-placement")
        assertEquals(listOf("failed:ToBid splash load failed: 600204, no fill, placementId=stub-splash-placement"), load().events)
        assertEquals(0, container.childCount)

        System.clearProperty("velrilio.sdk.noFill")
        val shown = load()
        assertEquals(listOf("loaded", "show:5"), shown.events)
        assertTrue(shown.handle is SplashAdHandle)
        assertEquals(1, container.childCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("dismiss", shown.events.last())

        // The shown splash counts against the slot: its 300 s cooldown holds the next request back.
        val splash = TobidAdSlotInfo(slotCode = TobidAdSlotInfo.SLOT_CODE_SPLASH, enabled = true, cooldownSeconds = 300)
        awaitOnMain { runBlocking { TobidAdSlotLoadControl.check("splash_01", splash, null, null) }.takeUnless { it.allowed } }
        assertEquals(listOf("failed:splash ad config is null"), load().events)
    }
}
