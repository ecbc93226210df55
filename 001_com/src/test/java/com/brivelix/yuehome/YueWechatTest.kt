package com.brivelix.yuehome

import com.brivelix.auth.impl.session.CenterSessionManager
import com.brivelix.auth.impl.ui.activity.AuthBindMobileActivity
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.web.WebTestPage
import com.brivelix.web.ui.activity.BrivelixWebActivity
import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.YueStubBackend
import com.brivelix.yuehome.host.wechat
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** A WeChat login bound by SMS, Mine's WeChat binding and the bridge's WeChat calls from the launcher, with the WeChat stand-in on the phone answering the app's requests. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class YueWechatTest {
    private lateinit var app: YueAppDriver

    @After
    fun tearDown() {
        if (::app.isInitialized) app.close()
    }

    private fun startToLogin() {
        app = YueProcess.startToHome()
        app.step("tap:我的")
        // Checks the agreement box on the login page, which each login path here starts from.
        app.step("tap:auth_sms_login_agreement")
    }

    @Test
    fun wechatAccountWithoutMobileIsBoundBySms() {
        startToLogin()
        app.step("tap:auth_sms_login_wechat")
        app.step("wechat:agree=o_wx-2001")
        // Agreeing as this WeChat account leads to the bind-mobile page, not straight to the main
        // screen.
        assertTrue(app.activity is AuthBindMobileActivity)

        val mobile = "13900000456"
        app.step("type:auth_bind_mobile_mobile=$mobile")
        app.step("tap:auth_bind_mobile_send_code")
        app.wait(1.0)
        // Types the code the stub server generated for this mobile.
        app.step("type:auth_bind_mobile_code=${YueStubBackend.server.lastSmsCode(mobile)}")
        app.step("tap:auth_bind_mobile_submit")
        app.wait(2.0)
        assertTrue(app.activity is MainActivity)
        // A session user id exists once the mobile is bound.
        assertTrue(CenterSessionManager.userId != null)
    }

    @Test
    fun anUnboundUserBindsWechatFromTheMinePrompt() {
        startToLogin()
        val mobile = "13800000002"
        app.step("type:auth_sms_login_mobile=$mobile")
        app.step("tap:auth_sms_login_send_code")
        app.wait(1.0)
        app.step("type:auth_sms_login_code=${YueStubBackend.server.lastSmsCode(mobile)}")
        // No submit tap follows the code: only time passes, and then the bind prompt is on screen.
        app.wait(3.0)
        val prompt = app.describe("prompt")
        assertTrue(prompt, "[user_wechat_bind_title] 绑定微信" in prompt)

        app.step("tap:user_wechat_bind_action")
        app.step("wechat:agree=o_wx-1002")
        app.wait(2.0)
        val bound = app.describe("bound")
        // Agreeing in WeChat as another account binds it, confirmed by the success toast.
        assertTrue(bound, "toast: 微信绑定成功" in bound)
    }

    @Test
    fun bridgeSharesRefreshesTheUserAndPaysThroughWechat() {
        startToLogin()
        app.step("tap:auth_sms_login_wechat")
        app.step("wechat:agree")
        app.wait(2.0)
        // Opens the bridge page served by the stub server inside the app's web activity.
        BrivelixWebActivity.enter(app.activity!!, "${YueStubBackend.server.baseUrl()}/h5/index.html")
        app.settle()
        val page = WebTestPage(app.activity as BrivelixWebActivity)

        page.call("bs.shareLinkToWechat", JSONObject().put("link", "https://h5.example/a").put("title", "好物"), callback = "onShare")
        // The share call reports code 0 to its callback.
        assertEquals(0, page.awaitCallback("onShare").getInt("code"))
        app.settle()
        assertTrue("发送给朋友：好物 https://h5.example/a" in app.describe("share"))
        // Going back from WeChat to the page.
        app.step("wechat:agree")

        // WeChat's sign-in code refreshes the user from the server.
        page.call("bs.refreshUserInfo", callback = "onRefresh")
        app.settle()
        app.step("wechat:agree")
        // The refresh needs a WeChat agreement before it answers; the nickname it reports also
        // lands in UserInfoManager.
        assertEquals("微信用户1001", page.awaitCallback("onRefresh").getJSONObject("data").getString("nickname"))
        assertEquals("微信用户1001", UserInfoManager.currentUserInfo?.nickname)

        // The pay mini program answers as it goes back to the app.
        val payInfo = JSONObject().put("userName", "gh_pay").put("path", "pages/pay?order=7")
        page.call("bs.pay", JSONObject().put("payType", "WECHAT_MP").put("payInfo", payInfo), callback = "onPay")
        app.settle()
        assertTrue("小程序 gh_pay pages/pay?order=7" in app.describe("pay"))
        app.step("wechat:pay-cancel")
        // Cancelling inside the pay mini program reaches the page as the extra status=cancel.
        assertEquals("status=cancel", page.awaitCallback("onPay").getJSONObject("data").getString("extra"))
        page.call("bs.openWeChatMiniProgram", JSONObject().put("userName", "gh_1"), callback = "onMini")
        app.settle()
        app.step("""wechat:launch={"scene":"COUPONS"}""")
        // The mini program's launch payload comes back unchanged as the callback's extra.
        assertEquals("""{"scene":"COUPONS"}""", page.awaitCallback("onMini").getJSONObject("data").getString("extra"))
        // No WeChat request is left waiting after the last answer.
        assertTrue(app.wechat.pending == null)
    }
}
