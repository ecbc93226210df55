package com.brivelix.auth

import com.brivelix.auth.impl.ui.activity.AuthSmsLoginActivity
import com.brivelix.yuehome.MainActivity
import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.YueStubBackend
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** J16 from the start: when the server refuses the refresh too, the next request opens the login page over the screen. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class RefusedRefreshLoginTest {
    private lateinit var app: YueAppDriver

    @After
    fun tearDown() {
        if (::app.isInitialized) app.close()
    }

    @Test
    fun aRefusedRefreshOpensTheLoginPage() {
        app = YueProcess.start(agreed = true)
        app.wait(10.0)
        val mobile = "13900000811"
        app.step("tap:main_tab_mine")
        app.step("type:auth_sms_login_mobile=$mobile")
        app.step("tap:auth_sms_login_agreement")
        app.step("tap:auth_sms_login_send_code")
        app.wait(1.0)
        app.step("type:auth_sms_login_code=${YueStubBackend.server.lastSmsCode(mobile)}")
        app.wait(2.0)
        assertTrue(app.activity is MainActivity)
        // The WeChat bind prompt over Mine closes first, as a person would close it.
        app.step("tap:关闭")

        YueStubBackend.server.expireTokens(true)
        app.step("tap:main_tab_home")
        app.step("tap:main_tab_mine")
        app.wait(2.0)

        assertTrue(app.activity is AuthSmsLoginActivity)
    }
}
