package com.brivelix.auth

import com.brivelix.auth.impl.session.CenterSessionManager
import com.brivelix.yuehome.MainActivity
import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueProcess
import cn.jiguang.verifysdk.CtLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** From the start: a phone with a SIM (-Dsim) logs in with one click through the sign-in SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AuthOneClickAndWechatTest {
    private lateinit var app: YueAppDriver

    @After
    fun tearDown() {
        System.clearProperty("sim")
        if (::app.isInitialized) app.close()
    }

    @Test
    fun oneClickLoginExchangesTheSdkTokenAfterTheAgreementIsAccepted() {
        System.setProperty("sim", "13800000001")
        app = YueProcess.startToHome()
        app.step("tap:我的")
        assertTrue(app.activity is CtLoginActivity)
        // The back key leaves the page (a cancel); the app opens it again.
        app.step("back")
        assertTrue(app.activity is MainActivity)
        app.step("tap:我的")
        assertTrue(app.activity is CtLoginActivity)

        app.step("tap:本机号码一键登录")
        app.step("tap:同意并继续")
        app.wait(2.0)
        assertTrue(app.activity is MainActivity)
        assertEquals(1001L, CenterSessionManager.userId)
    }

    /** From the start: a WeChat account the app doesn't know binds the SIM's mobile on the one-click page. */
    @Test
    fun wechatLoginWithoutAMobileBindsTheSimNumberWithOneClick() {
        System.setProperty("sim", "13800000002")
        app = YueProcess.startToHome()
        app.step("tap:我的")
        app.step("tap:auth_jverify_wechat_login")
        app.step("tap:同意并继续")
        app.step("wechat:agree=o_wx-2002")
        assertTrue(app.activity is CtLoginActivity)

        app.step("tap:本机号码一键绑定")
        assertTrue(app.activity is MainActivity)
        assertEquals(1002L, CenterSessionManager.userId)
    }

    /** After a logout: the WeChat login ends once the one-click page has closed, and Mine shows its user. */
    @Test
    fun aWechatLoginAfterALogoutShowsItsUserInMine() {
        System.setProperty("sim", "13755554444")
        app = YueProcess.startToHome()
        val wechatLogin = listOf("tap:我的", "tap:auth_jverify_wechat_login", "tap:同意并继续", "wechat:agree=o_wx-1003", "wait:3")
        val logout = listOf("tap:mine_settings", "tap:user_settings_logout", "tap:common_action_dialog_positive", "wait:1")
        (wechatLogin + logout + wechatLogin).forEach(app::step)
        val mine = app.describe("mine")
        assertTrue(mine, "ID：1003" in mine)
    }
}
