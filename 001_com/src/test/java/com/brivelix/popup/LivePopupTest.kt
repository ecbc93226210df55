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

/** J75: the live entrance from the server shows on home under the scheduler and reports how it ends. */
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

            // Back on home (the app in front again) shows it anew; its close ends it.
            app.step("back")
            app.step("tap:popup_live_close")
            assertNull(app.dialog())
            assertEquals(LivePopupOutcome.Dismissed(PopupDismissReason.CLOSE_BUTTON), outcomes.last())
        } finally {
            collecting.cancel()
            app.close()
        }
    }
}
