/*
 * Drives the SMS login page end to end against AuthTestBackend. openSmsPage starts the login from
 * a bare host activity, expects AuthLoginManager to choose the SMS page and builds that page from
 * the intent the host started. It then fills in the mobile, ticks the agreement and asks for a
 * code. Each test then only sets the text of the code field and waits through backend.await, since
 * no submit button is clicked. A right code ends with RESULT_OK and a stored user id; a wrong one
 * ends with a toast carrying the server's message and no session.
 */
package com.brivelix.auth

import android.app.Application
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brivelix.auth.api.model.AuthLoginLaunchResult
import com.brivelix.auth.impl.R
import com.brivelix.auth.impl.login.AuthLoginManager
import com.brivelix.auth.impl.session.CenterSessionManager
import com.brivelix.auth.impl.ui.activity.AuthSmsLoginActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The SMS login page, from the login entry to a saved session, and a wrong code showing the server's word. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthSmsLoginTest {
    private lateinit var backend: AuthTestBackend
    private val mobile = "13900000123"
    private var page: AuthSmsLoginActivity? = null

    @Before
    fun setUp() {
        backend = AuthTestBackend()
    }

    @After
    fun tearDown() {
        // page stays null if openSmsPage failed before building it; otherwise any login still
        // running is cancelled before the server stops.
        page?.cancelLogin()
        backend.close()
    }

    private fun openSmsPage(): AuthSmsLoginActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // startLogin runs on the main thread through onMain and must answer SmsLoginStarted; the
        // page is then built from the intent the host queued, so it gets whatever extras the
        // manager put there.
        assertEquals(AuthLoginLaunchResult.SmsLoginStarted, backend.onMain { AuthLoginManager.startLogin(host) })
        val page = Robolectric.buildActivity(AuthSmsLoginActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().get().also { this.page = it }
        page.findViewById<TextView>(R.id.auth_sms_login_mobile).text = mobile
        page.findViewById<View>(R.id.auth_sms_login_agreement).performClick()
        page.findViewById<View>(R.id.auth_sms_login_send_code).performClick()
        // Two waits: first the server must have recorded a code for this mobile, then the page
        // must have shown the code group, so the code field is ready before a test types into it.
        backend.await { backend.server.lastSmsCode(mobile) != null }
        backend.await { page.findViewById<View>(R.id.auth_sms_login_code_group).visibility == View.VISIBLE }
        return page
    }

    @Test
    fun sixDigitsOfTheSentCodeLogInAndFinishWithOk() {
        val page = openSmsPage()

        page.findViewById<TextView>(R.id.auth_sms_login_code).text = backend.server.lastSmsCode(mobile)

        backend.await { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertTrue(CenterSessionManager.userId != null)
    }

    @Test
    fun wrongCodeShowsTheServerMessage() {
        val page = openSmsPage()
        // Picks a code sure to differ from the one sent: if the server sent 000000 the test types
        // 111111, otherwise 000000.
        val wrong = if (backend.server.lastSmsCode(mobile) == "000000") "111111" else "000000"

        page.findViewById<TextView>(R.id.auth_sms_login_code).text = wrong

        // The message is found by walking the toast's custom view for TextViews; == true turns a
        // missing toast or view into false, so the loop keeps waiting instead of throwing.
        backend.await { ShadowToast.getLatestToast()?.view?.texts()?.contains("验证码错误") == true }
        assertNull(CenterSessionManager.userId)
    }

    /**
     * Collects the text of every TextView under this view, depth first in child order; views that
     * are neither a TextView nor a ViewGroup give nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
}
