/*
 * Drives the Mine area's standalone screens under Robolectric against the stub backend that
 * UserTestEnv signs into. Each test signs in, may seed server rows through UserTestEnv.seed, and
 * launches one activity. It then polls with await until the list or view settles before it clicks
 * and asserts. The env field holds the current UserTestEnv so tearDown can close it even when a
 * test stops midway, and helpers that use env!! need signIn to have run first. Screens opened by a
 * click are checked from the intents Robolectric records, not by launching them.
 */
package com.brivelix.user

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.aster.runtime.Aster
import com.brivelix.aster.runtime.registry.AsterRegistrar
import com.brivelix.aster.runtime.registry.AsterRegistryInstaller
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.user.impl.R
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.ui.activity.UserMineBrowserHistoryActivity
import com.brivelix.user.impl.ui.activity.UserMineCollectionActivity
import com.brivelix.user.impl.ui.activity.UserMineProductSupplementActivity
import com.brivelix.user.impl.ui.activity.UserMineProfileActivity
import com.brivelix.user.impl.ui.activity.UserMineReservationActivity
import com.brivelix.user.impl.ui.activity.UserMineSwitchTenantActivity
import com.brivelix.web.ui.activity.BrivelixWebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Profile, history, favourites, reservations, tenant switch, product supplement. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UserMinePagesTest {
    /**
     * Set by signIn; it stays null if a test fails before signing in, and then tearDown does
     * nothing.
     */
    private var env: UserTestEnv? = null

    @After
    fun tearDown() {
        // UserTestEnv.close destroys the launched activities in reverse order and then closes the
        // backend, so one test's server and screens do not carry into the next.
        env?.close()
    }

    /**
     * Builds a UserTestEnv logged into tenant 1 with the given mobile and records it for tearDown;
     * tests that need the second seeded account pass 13800000002.
     */
    private fun signIn(mobile: String = "13800000001") = UserTestEnv(mobile).also { env = it }

    /**
     * The TextView result is used without a null check, so an id that is not in this activity's
     * layout throws instead of returning empty text.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Checking childCount as well as itemCount means the rows are laid out, not just reported by
     * the adapter, so any index below count can be clicked; await fails the test after 60 s.
     */
    private fun RecyclerView.awaitRows(count: Int) = env!!.await { adapter?.itemCount == count && childCount == count }

    /** Stands in for the content area's routes when that area is not in the app. */
    private fun routeContentScreens() {
        // If the content detail module's generated registry loads, its own routes are used and
        // nothing below runs.
        if (runCatching { Class.forName("com.brivelix.content.detail.impl.aster.generated.AsterGeneratedRegistry") }.isSuccess) return
        // The auth, tenant and user registries are created by reflection, so Class.forName throws
        // if one is absent; a fourth installer maps the content routes to a bare Activity.
        val installers = listOf(
            "com.brivelix.auth.impl.aster.generated.AsterGeneratedRegistry",
            "com.brivelix.tenant.impl.aster.generated.AsterGeneratedRegistry",
            "com.brivelix.user.impl.aster.generated.AsterGeneratedRegistry",
        ).map { Class.forName(it).getDeclaredConstructor().newInstance() as AsterRegistryInstaller } + object : AsterRegistryInstaller {
            // Each name becomes one route, e.g. video_play registers /content_detail/video_play.
            // The target class does not matter because the tests read only the extras of the
            // recorded intent.
            override fun install(registrar: AsterRegistrar) = listOf("article_detail", "video_play", "course_detail")
                .forEach { registrar.registerRoute("/content_detail/$it", Activity::class.java) }
        }
        // Uses env!!.backend, so this must run after signIn, and before the page is launched so
        // its clicks resolve through these routes.
        Aster.install(env!!.backend.app, installers)
    }

    @Test
    fun theProfileShowsTheAccount() {
        val page = signIn().launch(UserMineProfileActivity::class.java)

        // Profile data arrives asynchronously, so the test waits for the nickname before it reads
        // the other rows.
        env!!.await { page.text(R.id.user_profile_nickname_value) == "悦家小李" }
        // The app ID and mobile rows share one row layout, so the value TextView is found inside
        // each row rather than by a unique id.
        val appId = page.findViewById<View>(R.id.user_profile_app_id_row).findViewById<TextView>(R.id.user_info_value)
        val mobile = page.findViewById<View>(R.id.user_profile_mobile_row).findViewById<TextView>(R.id.user_info_value)
        assertEquals("1001", appId.text.toString())
        assertEquals("13800000001", mobile.text.toString())
    }

    @Test
    fun historyTabsListContentAndOpenTheirScreens() {
        val env = signIn()
        routeContentScreens()
        // Adds the video with id 101 (type 3) to the history. The opening list then shows two
        // rows, and the video tab shows only this one.
        env.seed("/app-api/phoenix1/promotion/browsing-history/create", "type" to 3, "contentId" to 101)
        val page = env.launch(UserMineBrowserHistoryActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.user_browser_history_list)
        list.awaitRows(2)

        page.findViewById<View>(R.id.user_browser_history_tab_video).performClick()
        list.awaitRows(1)
        list.getChildAt(0).performClick()

        // nextStartedActivity pops the latest recorded intent, which here targets a content route
        // registered by routeContentScreens.
        val opened = shadowOf(page).nextStartedActivity
        assertEquals(101L, opened.getLongExtra("video_id", 0))
        assertEquals("single_video", opened.getStringExtra("entry_mode"))
    }

    @Test
    fun favouritesTabsListTheCollectedContentAndOpenTheirScreens() {
        val env = signIn()
        routeContentScreens()
        // Seeds the article 301 as contentType 2 and the course 201 as contentType 1, matching the
        // article_id and course_id checked below.
        env.seed("/app-api/phoenix1/promotion/content-action/favorite", "contentType" to 2, "contentId" to 301)
        env.seed("/app-api/phoenix1/promotion/content-action/favorite", "contentType" to 1, "contentId" to 201)
        val page = env.launch(UserMineCollectionActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.user_collection_list)

        // Article first (the opening tab), then course and video; each lists only its own favourite (video 101 is seeded).
        val opened = listOf(
            R.id.user_collection_tab_article to "春季养生：早睡早起精神好",
            R.id.user_collection_tab_course to "智能手机入门课",
            R.id.user_collection_tab_video to "太极第一式：起势",
        ).map { (tab, title) ->
            page.findViewById<View>(tab).performClick()
            // After a tab click the list can still show the previous tab's row, so the test waits
            // for this tab's title. If there is no first child, the chained calls give "null",
            // which keeps the wait going.
            env.await { list.getChildAt(0)?.findViewById<TextView>(R.id.user_collection_content_title)?.text.toString() == title }
            list.awaitRows(1)
            list.getChildAt(0).performClick()
            // Intents are collected in tab order, so opened[0], [1] and [2] belong to the article,
            // course and video tabs.
            shadowOf(page).nextStartedActivity
        }

        assertEquals(301L, opened[0].getLongExtra("article_id", 0))
        assertEquals(201L, opened[1].getLongExtra("course_id", 0))
        assertEquals(101L, opened[2].getLongExtra("video_id", 0))
        assertEquals("single_video", opened[2].getStringExtra("entry_mode"))
    }

    @Test
    fun aReservationIsListedAndCancelled() {
        val env = signIn()
        // Books a live room in tenant 1 so the reservation list has exactly one row to cancel.
        env.seed("/app-api/phoenix1/usercenter/center-user-live-book/create", "tenantId" to "1")
        val page = env.launch(UserMineReservationActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.user_reservation_list)
        list.awaitRows(1)
        assertEquals("东区好物直播间", list.getChildAt(0).findViewById<TextView>(R.id.user_reservation_name).text.toString())

        list.getChildAt(0).findViewById<View>(R.id.user_reservation_action).performClick()

        // single() throws unless the server holds exactly one booking, so the cancel must flag the
        // row as canceled, not delete it.
        list.awaitRows(0)
        assertTrue(env.server.rows("bookings").single().get("canceled").asBoolean)
    }

    @Test
    fun switchingTenantConfirmsAndFinishesWithOk() {
        // This account has two tenant rows and starts in tenant 1, UserTestEnv's default; row 1 is
        // the other tenant, 2.
        val env = signIn("13800000002")
        val page = env.launch(UserMineSwitchTenantActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.user_switch_tenant_list)
        list.awaitRows(2)

        list.getChildAt(1).findViewById<View>(R.id.btn_switch).performClick()
        // The confirm dialog is a fragment added asynchronously, so the test waits for its view
        // before it clicks confirm.
        env.await { page.supportFragmentManager.findFragmentByTag("UserMineSwitchTenantConfirmDialogFragment")?.view != null }
        page.supportFragmentManager.findFragmentByTag("UserMineSwitchTenantConfirmDialogFragment")!!.requireView()
            .findViewById<View>(R.id.user_scan_switch_confirm).performClick()

        // On success the page finishes with RESULT_OK and the tenant capability reports tenant 2.
        env.await { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals("2", Aster.resolve(TenantCapability::class.java)!!.currentTenant()?.readTenantId())
    }

    @Test
    fun aFailedTenantSwitchRollsBack() {
        val env = signIn("13800000002")
        val page = env.launch(UserMineSwitchTenantActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.user_switch_tenant_list)
        list.awaitRows(2)
        // The list is already loaded, so stopping the server here makes only the switch request
        // fail.
        env.server.stop()

        list.getChildAt(1).findViewById<View>(R.id.btn_switch).performClick()
        env.await { page.supportFragmentManager.findFragmentByTag("UserMineSwitchTenantConfirmDialogFragment")?.view != null }
        page.supportFragmentManager.findFragmentByTag("UserMineSwitchTenantConfirmDialogFragment")!!.requireView()
            .findViewById<View>(R.id.user_scan_switch_confirm).performClick()

        // The failure shows a toast, the page stays open and the current tenant is still 1, so a
        // failed request leaves no partial switch.
        env.await { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "切换失败，请稍后重试" }
        assertFalse(page.isFinishing)
        assertEquals("1", Aster.resolve(TenantCapability::class.java)!!.currentTenant()?.readTenantId())
    }

    @Test
    fun storeStaffSeeTheSupplementProductsWithSeckillProgress() {
        val env = signIn("13800000002")
        // The Mine tab loads the store manager's profile (user type 4 in tenant 1) from the server.
        env.openMine()
        // The supplement page reads the cached profile, so it is launched only after
        // UserInfoManager holds user type 4.
        env.await { UserInfoManager.currentUserInfo?.userType == 4 }
        val page = env.launch(UserMineProductSupplementActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.user_product_supplement_list)
        env.await { list.adapter?.itemCount == 3 }
        // Waiting for position 0's holder makes sure that row is laid out before it is clicked.
        env.await { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The click's intent is taken now, before scrolling, because nextStartedActivity removes
        // it from the recorded queue.
        val web = shadowOf(page).nextStartedActivity
        // Position 2 may be off-screen, so the list scrolls and waits for its holder before the
        // seckill percentage is read.
        list.scrollToPosition(2)
        env.await { list.findViewHolderForAdapterPosition(2) != null }
        val seckill = list.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("已抢75%", seckill.findViewById<TextView>(R.id.user_product_count_percent).text.toString())

        assertEquals(BrivelixWebActivity::class.java.name, web.component?.className)
        // The web URL is the tenant page path with the product id 601, relative to the tenant's
        // host.
        assertEquals("/pages/type/productDetails?id=601", web.getStringExtra("web_url"))
    }
}
