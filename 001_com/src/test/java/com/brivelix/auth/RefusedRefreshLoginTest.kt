/*
 * Runs the whole app through YueProcess. After an SMS login on the home screen, the stub server is
 * told to refuse both the tokens and their refresh, and two tab taps lead the app to its next
 * request. After a two-second wait the SMS login page must be on top, opened by the app itself
 * without any tap on a login entry.
 */
package com.brivelix.auth

import com.brivelix.auth.impl.ui.activity.AuthSmsLoginActivity
import com.brivelix.yuehome.MainActivity
import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.YueStubBackend
import com.brivelix.yuehome.host.loginBySms
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** From the start: when the server refuses the refresh too, the next request opens the login page over the screen. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class RefusedRefreshLoginTest {
    private lateinit var app: YueAppDriver

    @After
    fun tearDown() {
        // app is assigned only if startToHome returned, so there is nothing to close otherwise.
        if (::app.isInitialized) app.close()
    }

    @Test
    fun aRefusedRefreshOpensTheLoginPage() {
        app = YueProcess.startToHome()
        app.loginBySms("13900000811")
        assertTrue(app.activity is MainActivity)

        YueStubBackend.server.expireTokens(true)
        app.step("tap:main_tab_home")
        app.step("tap:main_tab_mine")
        app.wait(2.0)

        assertTrue(app.activity is AuthSmsLoginActivity)
    }
}
