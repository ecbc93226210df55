package com.brivelix.popup

import com.brivelix.aster.runtime.Aster
import com.brivelix.popup.api.LivePopupCapability
import com.brivelix.popup.api.LivePopupOutcome
import com.brivelix.popup.api.PopupDismissReason
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.ui.activity.BrivelixWebActivity
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.YueStubBackend
import com.brivelix.yuehome.host.loginBySms
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** The live entrance from the server shows on home under the scheduler, reports how it ends and keeps to home. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LivePopupTest {

    @Test
    fun liveEntranceShowsAndReportsEnterAndDismiss() {
        val app = YueProcess.startToHome()
        val outcomes = mutableListOf<LivePopupOutcome>()
        val collecting = CoroutineScope(Dispatchers.Unconfined)
        try {
            collecting.launch { Aster.resolve(LivePopupCapability::class.java)!!.liveOutcomes().collect { outcomes += it } }
            app.loginBySms("13800000001")
            app.step("tap:首页")
            // The cover, the title and the enter button have their size in the dialog.
            val popup = app.describe("popup")
            assertTrue(popup, "[popup_live_cover]" in popup && "[popup_live_title] 今晚 8 点直播" in popup && "[popup_live_enter_button]\n  进入直播间" in popup)
            assertEquals(LivePopupOutcome.Presented, outcomes.last())

            app.step("tap:popup_live_enter_button")
            val room = app.activity as BrivelixWebActivity
            assertEquals(YueStubBackend.server.baseUrl() + "/h5/tenant/1/pages/index/alive?activityId=801", room.intent.getStringExtra("web_url"))
            assertEquals(WebAuthMode.TENANT, room.intent.getSerializableExtra("web_auth_mode"))
            assertEquals(LivePopupOutcome.EnteredLiveRoom, outcomes.last())

            // Back on home it stays away until home is shown anew (from another tab); its close ends it.
            app.step("back")
            assertNull(app.dialog())
            listOf("tap:我的", "tap:首页", "tap:popup_live_close").forEach(app::step)
            assertNull(app.dialog())
            assertEquals(LivePopupOutcome.Dismissed(PopupDismissReason.CLOSE_BUTTON), outcomes.last())

            // Logged out and in again on Mine, it waits for home.
            listOf("tap:我的", "tap:mine_settings", "tap:user_settings_logout", "tap:common_action_dialog_positive",
                "tap:我的", "tap:auth_sms_login_wechat", "tap:同意并继续", "wechat:agree", "wait:3").forEach(app::step)
            assertNull(app.describe("mine"), app.dialog())
            app.step("tap:首页")
            val home = app.describe("home")
            assertTrue(home, "[popup_live_title] 今晚 8 点直播" in home)

            // Logged out and in again from a web page over home, it waits for the main screen in front.
            listOf("tap:popup_live_close", "tap:我的", "tap:mine_settings", "tap:user_settings_logout", "tap:common_action_dialog_positive",
                "tap:首页", "open:ydj://web?url=/pages/index/index&scope=center&cookie=remote", "wait:2", "js:bs.jumpToLogin={}",
                "tap:auth_sms_login_wechat", "tap:同意并继续", "wechat:agree", "wait:3").forEach(app::step)
            assertNull(app.dialog())
            app.step("back")
            assertTrue(app.describe("home").contains("[popup_live_title] 今晚 8 点直播"))

            // A page opened from home that jumps to Mine brings Mine back without it; home shows it again.
            listOf("tap:popup_live_close", "open:/app/web_detail?url=https%3A%2F%2Fh5.example%2Fa&title=A",
                "js:bs.jumpToMain={\"tab\":\"MINE\"}", "wait:3").forEach(app::step)
            val mine = app.describe("mine")
            assertTrue(mine, "[main_tab_mine] (selected)" in mine)
            assertNull(mine, app.dialog())
            app.step("tap:首页")
            assertTrue(app.describe("home").contains("[popup_live_title] 今晚 8 点直播"))
        } finally {
            collecting.cancel()
            app.close()
        }
    }
}
