/*
 * Drives the whole app under Robolectric with YueAppDriver steps such as "tap:", "open:",
 * "wechat:" and "restart", against YueStubBackend. It then checks the screen, the stores and the
 * session. Each test gets its driver from YueProcess, either at the consent dialog or already on
 * MainActivity. The driver settles the main looper after every step, so an assertion reads the
 * state the step left. wait(seconds) moves the looper clock for timed work such as the splash or a
 * loading dialog.
 */
package com.brivelix.yuehome

import android.content.Intent
import android.webkit.WebView
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.auth.impl.session.CenterSessionManager
import com.brivelix.assistant.impl.ui.CalendarActivity
import com.brivelix.auth.impl.ui.activity.AuthSmsLoginActivity
import com.brivelix.home.impl.data.sync.HomeForegroundRefreshBus
import com.brivelix.web.ui.activity.BrivelixWebActivity
import com.brivelix.yuehome.agreement.UserAgreementConsentStore
import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.YueStubBackend
import com.brivelix.yuehome.host.closeWechatBindPrompt
import com.brivelix.yuehome.host.loginBySms
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** The app shell's jobs and the session across processes, each from the launcher with the Application of the manifest. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class YueShellTest {
    private lateinit var app: YueAppDriver
    /**
     * Read from the stub server on each access, so expected URLs carry the address of the server
     * that is running.
     */
    private val base get() = YueStubBackend.server.baseUrl()

    @After
    fun tearDown() {
        // Guarded so that a test failing before app is assigned reports its own failure, not an
        // uninitialized-property error from teardown.
        if (::app.isInitialized) app.close()
    }

    private fun startToMain(): YueAppDriver {
        app = YueProcess.startToHome()
        // Fails at startup if the start ended anywhere but the main screen.
        assertTrue(app.activity is MainActivity)
        return app
    }

    @Test
    fun firstStartAsksForConsentThenOpensMain() {
        app = YueProcess.start(agreed = false)
        assertTrue(app.dialog() != null)

        app.step("tap:同意")
        // Ten seconds of looper time carry the start past the splash to MainActivity.
        app.wait(10.0)

        assertTrue(app.activity is MainActivity)
        // The consent is persisted, and the store's read suspends, hence runBlocking.
        assertTrue(runBlocking { UserAgreementConsentStore.hasAgreed() })
    }

    @Test
    fun decliningLeavesTheApp() {
        app = YueProcess.start(agreed = false)

        app.step("tap:不同意")
        app.settle()

        // A null activity means the driver's activity stack is empty: declining finished every
        // screen.
        assertNull(app.activity)
        assertFalse(runBlocking { UserAgreementConsentStore.hasAgreed() })
    }

    @Test
    fun laterStartsSkipTheDialog() {
        app = YueProcess.start(agreed = true)
        assertNull(app.dialog())
    }

    @Test
    fun agreementLinkOpensThePageAndAnUnknownTypeCloses() {
        app = YueProcess.start(agreed = false)

        // The driver's tap matches a ClickableSpan whose text equals the target exactly, so this
        // taps the link inside the dialog text.
        app.step("tap:《用户协议》")

        val page = app.activity as AgreementDetailActivity
        assertEquals("用户协议", app.find("agreement_detail_title").let { (it as android.widget.TextView).text.toString() })
        assertEquals("$base/protocol/client.html", shadowOf(app.find("agreement_detail_web_view") as WebView).lastLoadedUrl)
        app.step("open:/app/agreement_detail?detail_type=OTHER")
        // After the route with an unknown detail_type, the same page instance is still on top, so
        // nothing it started stayed above it.
        assertTrue(app.activity === page)
    }

    @Test
    fun tabExtrasSelectTabsAndMineOpensAfterLogin() {
        startToMain()

        app.step("open:/app/main?home_tab_name=MINE")
        // A guest asking for the Mine tab is sent to the SMS login page instead.
        assertTrue(app.activity is AuthSmsLoginActivity)
        // A guest's jump to Mine from a page (its bridge's jumpToMain or a ydj link) opens the login page too, once the main screen is back in front.
        listOf("back", "open:/app/web_detail?url=https%3A%2F%2Fh5.example%2Fa&title=A", "js:bs.jumpToMain={\"tab\":\"MINE\"}").forEach(app::step)
        assertTrue(app.activity is AuthSmsLoginActivity)
        // The same gate through the ydj scheme: a web link first, then a tab link.
        listOf("back", "open:ydj://web?url=/pages/public/x&scope=center", "open:ydj://main/tab?tab=MINE").forEach(app::step)
        assertTrue(app.activity is AuthSmsLoginActivity)
        app.loginBySms("13900000801")

        assertTrue(app.activity is MainActivity)
        // After logging in, the Mine tab requested earlier is the selected one.
        assertTrue(app.find("main_tab_mine").isSelected)
        app.step("open:/app/main?home_tab_name=HOME")
        assertTrue(app.find("main_tab_home").isSelected)
    }

    @Test
    fun webDetailWithoutUrlToastsAndATypeOpensTheWebPage() {
        startToMain()

        app.step("open:/app/web_detail")
        // A web_detail route without a url only shows a toast, which describe() lists.
        assertTrue("页面地址暂未配置" in app.describe("blank url"))

        app.step("open:/app/web_detail?web_type=SDK_LIST")
        assertTrue(app.activity is BrivelixWebActivity)
        // SDK_LIST resolves to a page under the legal host, which YueStubBackend points at the
        // stub server, and is handed over as the web_url extra.
        assertEquals("$base/protocol/lltx_sdk.html", app.activity!!.intent.getStringExtra("web_url"))
    }

    @Test
    fun debugPageShowsToastsDialogsAndItsListAndLogsIn() {
        startToMain()
        app.step("start:DebugActivity")
        assertTrue("登录状态：未登录" in app.describe("debug"))

        mapOf(
            "debug_toast_info" to "这是一条提示",
            "debug_toast_warning" to "这是一条警告",
            "debug_toast_long_warning" to "这是一条较长的提示内容",
            "debug_wechat_login" to "已拉起微信授权",
        ).forEach { (button, toast) ->
            app.step("tap:$button")
            // describe() prints only toasts not yet printed, so each check sees the toast from its
            // own tap.
            assertTrue(button, "toast: $toast" in app.describe(button))
        }

        app.step("tap:debug_show_simple_dialog")
        assertTrue("这是一个普通弹窗。" in app.describe("simple dialog"))
        app.step("tap:确定")
        assertNull(app.dialog())
        app.step("tap:debug_show_loading_dialog")
        assertTrue(app.dialog() != null)
        app.wait(10.5)
        // The loading dialog closes by itself within 10.5 s of looper time.
        assertNull(app.dialog())

        app.step("pull:debug_list")
        app.wait(2.5)
        // A pull refreshes the list to round 1, starting at item 0.
        assertTrue("0. 第1轮 第0条" in app.describe("refreshed"))
        app.step("scroll:debug_list")
        app.wait(2.5)
        app.step("scroll:debug_list")
        // Two scrolls to the end load more, so item 44 is on screen.
        assertTrue("44. 第1轮 第44条" in app.describe("loaded more"))

        app.step("tap:debug_login")
        assertTrue(app.activity is AuthSmsLoginActivity)
        app.step("back")
        app.step("tap:debug_login_with_loading")
        app.loginBySms("13900000805")
        // Logging in through the debug page's loading variant returns to the debug page, which
        // then shows the logged-in state.
        assertTrue(app.activity is DebugActivity)
        assertTrue("登录状态：已登录" in app.describe("logged in"))
        // Back on the main screen, which the login changed beneath the debug page; Mine opens.
        app.step("back")
        app.step("tap:我的")
        app.closeWechatBindPrompt()
        app.find("mine_settings")
    }

    @Test
    fun wechatOpenAppGoesThroughSplashToMainAndIsConsumed() {
        // During the agreement dialog: the splash starts anew with it and routes it once the person agrees.
        app = YueProcess.start(agreed = false)
        // A WeChat launch arriving while the consent dialog is up.
        app.step("""wechat:launch={"scene":"HOME"}""")
        assertTrue(app.dialog() != null)
        app.step("tap:同意")
        app.wait(10.0)
        // Once the person agrees, the HOME scene reaches MainActivity as its home_tab_name extra.
        assertEquals("HOME", (app.activity as MainActivity).intent.getStringExtra("home_tab_name"))
        // With the stack empty, the next launch starts from the splash.
        app.close()

        app.step("""wechat:launch={"scene":"HOME"}""")
        assertTrue(app.activity is SplashActivity)
        app.wait(10.0)

        val main = app.activity as MainActivity
        // The main activity's intent no longer carries the raw payload extra once the launch has
        // been routed.
        assertNull(main.intent.getStringExtra("com.brivelix.yuehome.extra.WECHAT_LAUNCH_PAYLOAD"))
    }

    @Test
    fun networkComingBackAsksHomeToRefreshOnce() {
        startToMain()
        // Synchronized because the collector adds on a Default-dispatcher thread while the test
        // thread reads.
        val reasons = Collections.synchronizedList(mutableListOf<String>())
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch { HomeForegroundRefreshBus.events.collect { reasons += it.name } }
        // Gives the collector time to start before the network changes.
        app.settle()

        app.step("network:off")
        app.step("network:on")
        // A second "on" with no "off" between adds no event, and "off" adds none.
        app.step("network:on")

        // Cancelled before reading, so the list holds only what the three steps caused.
        scope.cancel()
        assertEquals(listOf("NETWORK_AVAILABLE"), reasons.toList())
    }

    @Test
    fun theSessionIsReadBackEncryptedAtTheNextStartAndAnExpiredTokenIsRefreshed() {
        startToMain()
        app.step("open:/app/main?home_tab_name=MINE")
        app.loginBySms("13900000816")
        val token = checkNotNull(CenterSessionManager.fetchToken())
        // The stored session file must not contain the token in plain text.
        assertFalse(File(RuntimeEnvironment.getApplication().noBackupFilesDir, "auth/center_token.json").readText().contains(token))

        app.step("restart")
        app.wait(10.0)
        // After a restart the same token is read back from that file.
        assertEquals(token, CenterSessionManager.fetchToken())

        app.step("tap:以后再说")
        // The server invalidates the current tokens, so the pull on Mine must refresh the token
        // before it succeeds.
        app.step("expire")
        app.step("tap:我的")
        app.step("tap:关闭")
        app.step("pull:mine_refresh_layout")
        assertNotEquals(token, CenterSessionManager.fetchToken())
        val mine = app.describe("mine")
        // The refresh ends with the success toast and the user's id shown.
        assertTrue(mine, "toast: 刷新成功" in mine && "ID：100" in mine)

        // The next start refuses the session: the login page is in front; left, Mine opens it again.
        app.step("expire:refresh")
        app.step("restart")
        app.wait(10.0)
        assertTrue(app.activity is AuthSmsLoginActivity)
        app.step("back")
        app.step("tap:我的")
        assertTrue(app.activity is AuthSmsLoginActivity)

        // A restart with that login page in front: the next process has no login in progress, Mine opens it again.
        app.step("restart")
        app.wait(10.0)
        app.step("tap:我的")
        assertTrue(app.activity is AuthSmsLoginActivity)
        app.step("back")
    }

    @Test
    fun settingsShowTheRegisterTimeAndLogOutLeavesMineBehindItsLoginGate() {
        startToMain()
        app.loginBySms("13800000001")
        app.step("tap:mine_settings")
        // The settings page shows the register time formatted to the minute.
        assertTrue("2024-03-01 09:30" in app.describe("settings"))

        app.step("tap:user_settings_logout")
        app.step("tap:common_action_dialog_positive")
        // After the logout is confirmed, the auth capability reports logged out and the main
        // screen stays in front.
        assertFalse(Aster.resolve(AuthCapability::class.java)!!.isLoggedIn())
        assertTrue(app.activity is MainActivity)
        app.step("tap:我的")
        assertTrue(app.activity is AuthSmsLoginActivity)
        app.step("back")
    }

    @Test
    fun crashReportingStartsOnceConsentIsGiven() {
        app = YueProcess.start(agreed = false)

        app.step("tap:同意")
        app.wait(3.0)

        // Crash reporting has been started with the configured app id within three seconds of
        // agreeing.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID())
    }

    @Test
    fun anAssistantLinkInTheStandardProductShowsTheReadErrorWithItsRetry() {
        // Only the neighborhood product has the assistant's storage: the first read fails.
        startToMain()

        app.step("open:/assistant/calendar")

        assertTrue(app.activity is CalendarActivity)
        app.find("读取或保存失败，请重试")
        app.step("tap:重试")
        // Retrying fails the same way, so the error is still shown.
        app.find("读取或保存失败，请重试")
    }
}
