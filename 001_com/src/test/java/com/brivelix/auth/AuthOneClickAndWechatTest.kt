package com.brivelix.auth

import android.app.Activity
import android.app.Application
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brivelix.auth.api.model.AuthLoginLaunchResult
import com.brivelix.auth.impl.login.AuthLoginManager
import com.brivelix.auth.impl.session.CenterSessionManager
import cn.jiguang.verifysdk.CtLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** J14 one-click login through the sign-in SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthOneClickAndWechatTest {
    private lateinit var backend: AuthTestBackend

    @Before
    fun setUp() {
        backend = AuthTestBackend()
    }

    @After
    fun tearDown() = backend.close()

    @Test
    fun oneClickLoginExchangesTheSdkTokenAfterTheAgreementIsAccepted() {
        shadowOf(backend.app.getSystemService(TelephonyManager::class.java)).setLine1Number("13800000001")
        AuthLoginManager.prefetch(backend.app)
        backend.await { AuthLoginManager.canStartLoginImmediately(backend.app) }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()

        assertEquals(AuthLoginLaunchResult.OneClickStarted, backend.onMain { AuthLoginManager.startLogin(host) })
        val page = Robolectric.buildActivity(CtLoginActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        page.window.decorView.click("本机号码一键登录")
        ShadowDialog.getLatestDialog().window!!.decorView.click("同意并继续")

        backend.await { CenterSessionManager.userId == 1001L && AuthLoginManager.activeTransaction == null }
    }

    private fun View.click(text: String) {
        checkNotNull(find { it is TextView && it.text.toString() == text }) { "no view with text $text" }.performClick()
    }

    private fun View.find(predicate: (View) -> Boolean): View? = when {
        predicate(this) -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(predicate) }
        else -> null
    }
}
