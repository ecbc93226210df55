package com.brivelix.yuehome.ad.tobid

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.brivelix.aster.runtime.Aster
import com.brivelix.common.CommonTestBackend
import com.brivelix.common.storage.LocalStore
import com.brivelix.common.awaitOnMain
import com.brivelix.yuehome.R
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.loginBySms
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** The Mine banner ad (capability app.user.mine.ad) through the ad SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserMineAdTest {
    private val banner = TobidAdSlotInfo(slotCode = TobidAdSlotInfo.SLOT_CODE_USER_CENTER_BANNER, enabled = true)

    @After
    fun tearDown() {
        System.clearProperty("velrilio.sdk.latencyMs")
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun successes() = runBlocking { TobidAdSlotLoadControl.check(banner.slotCode!!, banner, null, null) }.currentCount

    @Test
    fun loadsRefreshesPausesResumesAndDestroys() {
        CommonTestBackend.install()
        Aster.install(CommonTestBackend.app, emptyList()) // no tenant chosen, no user signed in
        runBlocking { LocalStore.space("tobid_ad_slot_load_control").clear() } // no ad shown yet
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity).also(activity::setContentView)
        val mine = UserMineAdCapabilityImpl()
        mine.resume(container)

        // An answer slower than the 15 s load timeout is dropped: nothing shows.
        System.setProperty("velrilio.sdk.latencyMs", "20000")
        mine.load(activity, container)
        val looper = shadowOf(Looper.getMainLooper())
        awaitOnMain { looper.nextScheduledTaskTime.takeIf { it != Duration.ZERO } }
        idle(16)
        idle(5)
        assertEquals(View.GONE, container.visibility)

        System.clearProperty("velrilio.sdk.latencyMs")
        mine.load(activity, container)
        val first = awaitOnMain { container.getChildAt(0)?.takeIf { container.visibility == View.VISIBLE } }
        assertEquals("Plain ad", first.findViewById<TextView>(R.id.tobid_native_title).text.toString())
        awaitOnMain { successes().takeIf { it == 1 } }

        // The slot's 60 s cooldown has passed (a success a minute ago); paused, the 30 s refresh waits.
        runBlocking { TobidAdSlotLoadControl.recordSuccess(banner, null, null, System.currentTimeMillis() - 61_000) }
        mine.pause(container)
        idle(31)
        assertSame(first, container.getChildAt(0))
        mine.resume(container)
        idle(31)
        awaitOnMain { container.getChildAt(0)?.takeIf { it !== first } }

        mine.destroy(container)
        idle(60)
        assertEquals(0, container.childCount)
    }

    /**
     * From the app's start: the banner at the end of Mine, its dislike on screen; tapped, the banner goes. After a logout
     * the next user's Mine loads its own banner without a pull.
     */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun theDislikeRemovesTheBannerFromMine() {
        val app = YueProcess.startToHome()
        try {
            app.loginBySms("13800000002")
            app.step("scroll:mine_scroll")
            val mine = app.describe("mine, at its end")
            assertTrue(mine, "[tobid_native_title] Plain ad" in mine && "[tobid_native_dislike]" in mine)

            app.step("tap:tobid_native_dislike")
            assertFalse(app.describe("disliked"), "tobid_native_root" in app.describe("disliked"))

            listOf("tap:mine_settings", "tap:user_settings_logout", "tap:common_action_dialog_positive", "tap:我的",
                "tap:auth_sms_login_wechat", "tap:同意并继续", "wechat:agree", "wait:3", "scroll:mine_scroll").forEach(app::step)
            val next = app.describe("next user's mine, at its end")
            assertTrue(next, "[tobid_native_title] Plain ad" in next)
        } finally {
            app.close()
        }
    }
}
