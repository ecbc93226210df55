package com.brivelix.popup

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.AuthTestBackend
import com.brivelix.popup.api.LivePopupCapability
import com.brivelix.popup.api.LivePopupOutcome
import com.brivelix.popup.api.PopupDismissReason
import com.brivelix.popup.api.PopupHostCapability
import com.brivelix.popup.api.PopupSchedulerCapability
import com.brivelix.popup.api.PopupType
import com.brivelix.popup.impl.R
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.ui.activity.BrivelixWebActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J75: the live entrance from the server shows on home under the scheduler and reports how it ends. */
@RunWith(RobolectricTestRunner::class)
class LivePopupTest {

    @Test
    fun liveEntranceShowsAndReportsEnterAndDismiss() = AuthTestBackend().use { backend ->
        backend.loginBySms("13800000001")
        val live = Aster.resolve(LivePopupCapability::class.java)!!
        val host = Aster.resolve(PopupHostCapability::class.java)!!
        val outcomes = mutableListOf<LivePopupOutcome>()
        val collecting = CoroutineScope(Dispatchers.Unconfined)
        collecting.launch { live.liveOutcomes().collect { outcomes += it } }
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fun dialog() = home.supportFragmentManager.findFragmentByTag("LivePopupDialogFragment") as DialogFragment?

        host.onColdStartReady()
        backend.await { dialog()?.dialog?.isShowing == true }
        assertEquals(listOf(LivePopupOutcome.Presented), outcomes)
        val view = dialog()!!.requireDialog()
        assertEquals("今晚 8 点直播", view.findViewById<TextView>(R.id.popup_live_title).text.toString())

        view.findViewById<View>(R.id.popup_live_enter_button).performClick()
        val room = shadowOf(home).nextStartedActivity
        assertEquals(BrivelixWebActivity::class.java.name, room.component!!.className)
        assertEquals(backend.server.baseUrl() + "/h5/tenant/1/pages/index/alive?activityId=801", room.getStringExtra("web_url"))
        assertEquals(WebAuthMode.TENANT, room.getSerializableExtra("web_auth_mode"))
        assertEquals(LivePopupOutcome.EnteredLiveRoom, outcomes.last())
        assertEquals(PopupType.NONE, Aster.resolve(PopupSchedulerCapability::class.java)!!.currentType())
        backend.await { dialog() == null }

        // After entering, only a pull to refresh (or a new login, foreground, return to home) shows it again.
        host.onPullToRefresh()
        backend.await { dialog()?.dialog?.isShowing == true }
        dialog()!!.requireDialog().findViewById<View>(R.id.popup_live_close).performClick()
        assertEquals(
            listOf(LivePopupOutcome.Presented, LivePopupOutcome.Dismissed(PopupDismissReason.CLOSE_BUTTON)),
            outcomes.takeLast(2),
        )
        collecting.cancel()
    }
}
