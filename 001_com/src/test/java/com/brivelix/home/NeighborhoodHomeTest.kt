/*
 * Drives the neighborhood product from launch with NeighborhoodRunner, checking home's date,
 * banner, entries and checklist card, then the goods tab's login prompt, the tenant's products
 * after login, and the Mine view with its code page. Each test starts the app through startToMain,
 * and tearDown closes it only if that happened. A local await polls a condition for up to 60 s,
 * counting any exception as not met and letting the app settle between checks.
 */
package com.brivelix.home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.auth.impl.ui.activity.AuthSmsLoginActivity
import com.brivelix.yuehome.MainActivity
import com.brivelix.yuehome.host.NeighborhoodRunner
import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.loginBySms
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.experimental.LazyApplication

/** Home, the goods tab and the Mine view of the neighborhood product (小区版), from its start. */
@RunWith(NeighborhoodRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class NeighborhoodHomeTest {
    /**
     * Set only by startToMain; tearDown checks isInitialized because a test may fail before the
     * app starts.
     */
    private lateinit var app: YueAppDriver

    @After
    fun tearDown() {
        if (::app.isInitialized) app.close()
    }

    private fun startToMain() {
        app = YueProcess.startToHome()
        // Every test begins from MainActivity; any other first screen fails here.
        assertTrue(app.activity is MainActivity)
    }

    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        // runCatching makes a view that is missing, or not yet the expected type, count as false
        // rather than end the test.
        while (!runCatching(condition).getOrDefault(false)) {
            check(System.currentTimeMillis() < deadline) { "condition not met in time" }
            // Each failed check lets the app settle with settle(5) before the next one, instead of
            // sleeping.
            app.settle(5)
        }
    }

    /**
     * Throws if the view is missing or not a TextView; inside await that exception is treated as a
     * not-yet-met condition.
     */
    private fun text(id: String) = (app.find(id) as TextView).text.toString()

    @Test
    fun homeShowsTheDateKingKongsAndTheChecklistCardAndItsShortcutsOpenTheAssistant() {
        startToMain()

        assertTrue(text("date").contains("月"))
        assertTrue(app.find("banner").isShown)
        // Before the adapter is set, adapter is null and the comparison with 4 is false, so await
        // keeps waiting.
        await { (app.find("king_kongs") as RecyclerView).adapter?.itemCount == 4 }
        await { text("checklist_status") == "还没有清单，点击新建" }
        app.step("tap:更多生活工具")
        // The shortcut's tap must switch the bottom bar to the assistant tab.
        assertTrue(app.find("main_tab_assistant").isSelected)
    }

    @Test
    fun goodsAskForLoginListTheTenantsProductsOnceLoggedInAndMineShowsTheNeighborhoodView() {
        startToMain()

        app.step("tap:main_tab_life")
        // The goods tab shows a login control to a guest; its tap must open the SMS login page.
        await { app.find("login").isShown }
        app.step("tap:login")
        assertTrue(app.activity is AuthSmsLoginActivity)
        app.loginBySms("13800000002")

        // After the SMS login the app returns to MainActivity.
        assertTrue(app.activity is MainActivity)
        // find throws when no login view exists, so isFailure means the login control is gone.
        assertTrue(runCatching { app.find("login") }.isFailure)
        await { text("title") == "有机鲜鸡蛋 30 枚" }
        app.step("tap:main_tab_mine")
        // Mine itself prompts this user, who has no WeChat, to bind it.
        await { text("user_wechat_bind_title") == "绑定微信" }
        // Closing the WeChat prompt uncovers the neighborhood nickname below it.
        app.step("tap:关闭")
        await { text("user_neighborhood_nickname") == "店长小王" }
        // 我的码, below the orders and devices, opens its page with none of Mine's prompts (WeChat, update) over it;
        // its 提货码 shows the pickup code.
        app.step("tap:我的码")
        app.step("wait:3")
        // dialog() being null shows that no prompt from Mine followed onto the code page.
        assertTrue(app.describe("我的码"), app.dialog() == null)
        app.step("tap:提货码")
        val code = app.describe("pickup code")
        assertTrue(code, "[user_order_code_title] 提货码" in code)
    }
}
