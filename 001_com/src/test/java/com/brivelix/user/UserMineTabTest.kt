/*
 * Checks the Mine tab fragment hosted in a bare activity by UserTestEnv.openMine: the rendered
 * overview, the per-user limit on the WeChat bind prompt, the customer service sheet and the order
 * entries. The fragment helpers look up views in the fragment's own view and dialogs in its child
 * fragment manager, so they only work while the fragment is attached. Data loads asynchronously,
 * so each test waits for a known value before it asserts or clicks.
 */
package com.brivelix.user

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.user.impl.R
import com.brivelix.user.impl.data.local.UserMineWechatBindPromptStore
import com.brivelix.user.impl.ui.fragment.UserMineFragment
import com.brivelix.web.ui.activity.BrivelixWebActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Mine tab, its WeChat binding and bind prompt, customer service and H5 entries. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UserMineTabTest {
    /**
     * Set by signIn; tearDown closes it only if a test got that far.
     */
    private var env: UserTestEnv? = null

    private fun signIn(mobile: String = "13800000001") = UserTestEnv(mobile).also { env = it }

    @After
    fun tearDown() {
        env?.close()
    }

    /**
     * requireView throws if the fragment has no view yet, so the helper is used only after
     * openMine has committed it.
     */
    private fun UserMineFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun UserMineFragment.click(id: Int) = requireView().findViewById<android.view.View>(id).performClick()

    /**
     * The tab's dialogs are child fragments; as? gives null until one with the tag is added, which
     * the await loops rely on.
     */
    private fun UserMineFragment.dialog(tag: String) = childFragmentManager.findFragmentByTag(tag) as? DialogFragment

    @Test
    fun overviewRendersProfileStoreBadgesAndHistory() {
        val env = signIn()
        val (_, mine) = env.openMine()
        // The profile and the watch history load separately, so the test waits for both before
        // asserting.
        env.await { mine.text(R.id.mine_nickname) == "悦家小李" }
        env.await { mine.requireView().findViewById<RecyclerView>(R.id.mine_watch_history_list).adapter?.itemCount == 1 }

        assertEquals("ID：1001", mine.text(R.id.mine_app_id))
        assertEquals("东区旗舰店 (ID: 11)", mine.text(R.id.mine_live_store))
        // A user with a store is not offered to bind one.
        assertFalse(mine.requireView().findViewById<android.view.View>(R.id.mine_live_bind_store).isShown)
        // The coupon, points and preparing-order counts come from the signed-in user's data on the
        // stub server.
        assertEquals("3", mine.text(R.id.mine_coupon_value))
        assertEquals("320", mine.text(R.id.mine_integral_value))
        assertEquals("1", mine.text(R.id.mine_order_preparing_badge))
        assertEquals("同步微信资料", mine.text(R.id.mine_wechat))
    }

    @Test
    fun theBindPromptIsShownAtMostFiveTimesPerUser() = runBlocking {
        signIn()
        // Counts are kept per user id: five shows use up user 7's allowance, user 8 still has its
        // own, and a user already bound to WeChat is not prompted.
        repeat(5) {
            assertTrue(UserMineWechatBindPromptStore.shouldShow(7L, wechatBound = false))
            UserMineWechatBindPromptStore.markShown(7L)
        }
        assertFalse(UserMineWechatBindPromptStore.shouldShow(7L, wechatBound = false))
        assertTrue(UserMineWechatBindPromptStore.shouldShow(8L, wechatBound = false))
        assertFalse(UserMineWechatBindPromptStore.shouldShow(8L, wechatBound = true))
    }

    @Test
    fun customerServiceSheetDialsTheStore() {
        val env = signIn()
        val (activity, mine) = env.openMine()
        // The sheet dials the store loaded with the profile, so the test waits for the store name
        // first.
        env.await { mine.text(R.id.mine_live_store).startsWith("东区旗舰店") }

        mine.click(R.id.mine_customer_service)
        // The sheet is added asynchronously, so the test waits for its view before it clicks the
        // store phone row.
        env.await { mine.dialog("UserMineLiveCustomerServiceDialog")?.view != null }
        mine.dialog("UserMineLiveCustomerServiceDialog")!!.requireView()
            .findViewById<android.view.View>(R.id.user_live_customer_store_phone_row).performClick()

        val dial = shadowOf(activity).nextStartedActivity
        // The row starts ACTION_DIAL with the store's tel: URI, which fills in the dialler without
        // placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:021-55500011", dial.dataString)
    }

    @Test
    fun orderEntriesOpenTheTenantPagesInTheWebContainer() {
        val env = signIn()
        val (activity, mine) = env.openMine()
        env.await { mine.text(R.id.mine_nickname) == "悦家小李" }

        // The to-pickup entry opens the tenant's order page with its status filter, 23, in the web
        // container.
        mine.click(R.id.mine_order_to_pickup)
        env.await { shadowOf(activity).peekNextStartedActivity() != null }

        val web = shadowOf(activity).nextStartedActivity
        assertEquals(BrivelixWebActivity::class.java.name, web.component?.className)
        assertEquals("/pages/mine/order?status=23", web.getStringExtra("web_url"))
    }
}
