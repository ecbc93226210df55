package com.brivelix.yuehome.ad

import android.view.ViewGroup
import com.brivelix.common.storage.LocalStore
import com.brivelix.yuehome.MainActivity
import com.brivelix.yuehome.SplashActivity
import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueProcess
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** The splash ad at the app's start: slot config from the server, frequency control, shown or skipped. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SplashAdTest {
    private lateinit var app: YueAppDriver

    @After
    fun tearDown() {
        System.clearProperty("velrilio.sdk.noFill")
        if (::app.isInitialized) app.close()
    }

    private fun adContainer() = (app.activity as SplashActivity).findViewById<ViewGroup>(com.brivelix.yuehome.R.id.splash_ad_container)

    @Test
    fun noFillSkipsToMainThenThePlainAdShowsThenFrequencyControlSkipsIt() {
        System.setProperty("velrilio.sdk.noFill", "*")
        app = YueProcess.start(agreed = true)
        runBlocking { LocalStore.space("tobid_ad_slot_load_control").clear() } // no ad shown yet
        app.wait(2.0)
        assertTrue(app.activity is MainActivity)
        app.close()

        System.clearProperty("velrilio.sdk.noFill")
        app = YueProcess.start(agreed = true)
        app.wait(1.0)
        assertTrue(app.activity is SplashActivity)
        assertEquals(1, adContainer().childCount)
        app.find("Ad")
        // Shown for the slot's 5 s, then the ad closes and the app goes on.
        app.wait(6.0)
        assertTrue(app.activity is MainActivity)
        app.close()

        // Within the slot's 300 s cooldown the next start shows no ad.
        app = YueProcess.start(agreed = true)
        app.wait(2.0)
        assertTrue(app.activity is MainActivity)
    }
}
