/*
 * Checks the settings area: logoff when it is blocked and when it goes through, the about page,
 * the personalised-ad switch, font size and the permissions page. Most tests use UserTestEnv with
 * a plain Application, launch one activity directly and poll with await. Three tests use
 * YueApplication instead, start the whole app through YueProcess, drive it by text steps and close
 * the driver in finally. Dialogs are read from ShadowDialog.getLatestDialog. Screens a click opens
 * are checked from the recorded intent before being launched with that intent.
 */
package com.brivelix.user

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.common.ui.font.CommonFontScaleManager
import com.brivelix.user.impl.R
import com.brivelix.user.impl.data.local.UserMinePersonalAdStore
import com.brivelix.user.impl.ui.activity.UserMineAboutActivity
import com.brivelix.user.impl.ui.activity.UserMineFontSettingActivity
import com.brivelix.user.impl.ui.activity.UserMineLogoffTipActivity
import com.brivelix.user.impl.ui.activity.UserMineSettingsActivity
import com.brivelix.user.impl.ui.activity.UserMineSystemPermissionActivity
import com.brivelix.yuehome.SplashActivity
import com.brivelix.yuehome.YueApplication
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.artText
import com.brivelix.yuehome.host.closeWechatBindPrompt
import com.brivelix.yuehome.host.loginBySms
import com.velrilio.sdk.WindMillAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

/** Settings (logoff blocked or on to the logoff tip; the logout is YueShellTest's), logoff, about, ads switch, font size, permissions. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UserMineSettingsTest {
    /**
     * Set by signIn and closed in tearDown; it stays null for the tests that run the whole app
     * through YueProcess.
     */
    private var env: UserTestEnv? = null

    @After
    fun tearDown() {
        env?.close()
    }

    private fun signIn(mobile: String = "13800000001") = UserTestEnv(mobile).also { env = it }

    /**
     * The !! fails the test at once if Aster has no auth capability registered.
     */
    private fun auth() = Aster.resolve(AuthCapability::class.java)!!

    /**
     * Clicks the positive button of the newest dialog, the one the last click opened; it throws if
     * no dialog has been shown.
     */
    private fun pressDialogButton() =
        ShadowDialog.getLatestDialog().findViewById<View>(com.brivelix.common.R.id.common_action_dialog_positive).performClick()

    /**
     * Reaches settings as a user does, through Mine's settings entry, and launches the recorded
     * intent so the activity gets whatever Mine put in it.
     */
    private fun openSettingsFromMine(env: UserTestEnv): UserMineSettingsActivity {
        val (activity, mine) = env.openMine()
        mine.requireView().findViewById<View>(R.id.mine_settings).performClick()
        // peekNextStartedActivity leaves the intent queued, so the following nextStartedActivity
        // still returns it.
        env.await { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(UserMineSettingsActivity::class.java.name, intent.component?.className)
        return env.launch(UserMineSettingsActivity::class.java, intent)
    }

    @Test
    fun logoffIsBlockedWhileATenantHasUnfinishedOrders() {
        // This account has unfinished orders in a tenant, so the server check must refuse logoff.
        val env = signIn("13800000002")
        val settings = env.launch(UserMineSettingsActivity::class.java)
        settings.findViewById<View>(R.id.user_settings_account_logoff).performClick()
        // The first dialog asks to confirm logoff, and its positive button starts the server
        // check.
        pressDialogButton()

        val content = com.brivelix.common.R.id.common_action_dialog_content
        // Waits for the notice to name the tenant, then compares the full message and checks that
        // the user is still logged in.
        env.await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(content)?.text?.contains("- 悦家社区东区") == true }
        assertEquals("以下品牌还有未完成的订单，暂不能注销：\n- 悦家社区东区", ShadowDialog.getLatestDialog().findViewById<TextView>(content).text.toString())
        assertTrue(auth().isLoggedIn())
    }

    @Test
    fun logoffWithAnSmsCodeDeactivatesTheAccountAndRelaunches() {
        val env = signIn()
        val settings = env.launch(UserMineSettingsActivity::class.java)
        settings.findViewById<View>(R.id.user_settings_account_logoff).performClick()
        // For the default account nothing blocks logoff, so confirming starts the logoff tip
        // screen instead of a notice.
        pressDialogButton()
        env.await { shadowOf(settings).peekNextStartedActivity() != null }
        val tipIntent = shadowOf(settings).nextStartedActivity
        assertEquals(UserMineLogoffTipActivity::class.java.name, tipIntent.component?.className)

        val tip = env.launch(UserMineLogoffTipActivity::class.java, tipIntent)
        // The points shown come from the account's data on the stub server.
        assertEquals("320积分", tip.findViewById<TextView>(R.id.user_logoff_points).text.toString())
        // The verify panel shows only once the user has agreed.
        assertFalse(tip.findViewById<View>(R.id.user_logoff_verify).isShown)
        // Ticking the agreement and confirming reveals the verify panel that shows the phone
        // number.
        tip.findViewById<CheckBox>(R.id.user_logoff_agreement).isChecked = true
        tip.findViewById<View>(R.id.user_logoff_confirm).performClick()
        env.await { tip.findViewById<View>(R.id.user_logoff_verify_phone).isShown }
        tip.findViewById<View>(R.id.user_logoff_verify_get_code).performClick()
        // The stub server records each SMS code it sends, and the test types that code back in.
        env.await { env.server.lastSmsCode("13800000001") != null }
        tip.findViewById<EditText>(R.id.user_logoff_verify_code).setText(env.server.lastSmsCode("13800000001"))
        tip.findViewById<View>(R.id.user_logoff_verify_confirm_phone).performClick()

        // Logoff logs the user out and starts the next screen with CLEAR_TASK; the bit-and checks
        // that flag whatever other flags are set.
        env.await { !auth().isLoggedIn() }
        env.await { shadowOf(tip).peekNextStartedActivity() != null }
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, shadowOf(tip).nextStartedActivity.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    /** Logoff from the app's start for a WeChat user in no tenant: the tip shows the seed's cool-down (7 days). */
    @Test
    @Config(application = YueApplication::class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun theLogoffTipOfAUserWithoutATenantShowsTheCoolDown() {
        val app = YueProcess.startToHome()
        try {
            // Logs in by WeChat as openid o_wx-1003 through the login screen and terms prompt,
            // then goes from settings through logoff to its confirm button.
            listOf("tap:我的", "tap:auth_sms_login_wechat", "tap:同意并继续", "wechat:agree=o_wx-1003", "wait:3", "tap:mine_settings",
                "tap:user_settings_account_logoff", "tap:common_action_dialog_positive", "wait:1").forEach(app::step)

            val tip = app.describe("logoff tip")
            assertTrue(tip, app.activity is UserMineLogoffTipActivity)
            // The described screen writes each view as its bracketed id followed by its text.
            assertTrue(tip, "[user_logoff_notice] 注销后账号将进入7天冷静期，期满后永久删除" in tip)
        } finally {
            app.close()
        }
    }

    @Test
    fun aboutShowsTheAppNameAndIcpLine() {
        val about = signIn().launch(UserMineAboutActivity::class.java)

        // The expected name is the application's own label, so the test holds for whatever label
        // the manifest sets.
        assertEquals(about.applicationInfo.loadLabel(about.packageManager).toString(), about.findViewById<TextView>(R.id.user_about_app_name).text.toString())
        assertEquals("ICP备案号：暂无", about.findViewById<TextView>(R.id.user_about_icp_info).text.toString())
    }

    /** From the app's start: a tap turns personalised ads off for the ad SDK too, and the app's next process reads it back and tells it. */
    @Test
    @Config(application = YueApplication::class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun thePersonalisedAdsSwitchIsStored() {
        val app = YueProcess.startToHome()
        // A lambda rather than a value, because after the restart the switch is a new view in a
        // new activity.
        val switch = { app.find("user_ad_manager_personal_switch") as SwitchCompat }
        try {
            app.loginBySms("13900000971")
            app.step("tap:mine_settings")
            app.step("tap:user_settings_ad_manager")
            // Personalised ads start switched on for a new user.
            assertTrue(switch().isChecked)
            app.step("tap:user_ad_manager_personal_switch")
            // One tap both stores the choice locally and turns the setting off in the ad SDK.
            assertFalse(UserMinePersonalAdStore.isPersonalAdEnabled(app.activity!!))
            assertFalse(WindMillAd.sharedAds().isPersonalizedAdvertisingOn)

            // restart begins a new process. After the 10 s wait the steps tap back to Mine and
            // close the WeChat bind prompt, then reopen the ad page so the stored value is read
            // back.
            app.step("restart")
            app.wait(10.0)
            listOf("tap:以后再说", "tap:我的").forEach(app::step)
            app.closeWechatBindPrompt()
            listOf("tap:mine_settings", "tap:user_settings_ad_manager").forEach(app::step)
            assertFalse(app.describe("ads"), switch().isChecked)
            assertFalse(WindMillAd.sharedAds().isPersonalizedAdvertisingOn)
        } finally {
            app.close()
        }
    }

    @Test
    fun aChosenFontSizeIsSavedAndTheAppRestarts() {
        val page = signIn().launch(UserMineFontSettingActivity::class.java)

        // Picking large and saving must store LARGE, finish the page and start the launcher again.
        page.findViewById<View>(R.id.user_font_large).performClick()
        page.findViewById<View>(R.id.user_font_save).performClick()

        assertEquals(CommonFontScaleManager.FontScale.LARGE, CommonFontScaleManager.currentFontScale(page))
        assertTrue(page.isFinishing)
        // The app starts again from its launcher in a fresh task, so every screen takes the new scale.
        val relaunch = shadowOf(page).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, relaunch.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    /** From the app's start: the camera, let for Mine's scan, reads as granted; a missing grant opens the app settings. */
    @Test
    @Config(application = YueApplication::class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun thePermissionsPageShowsGrantsAndOpensTheAppSettings() {
        val app = YueProcess.startToHome()
        try {
            app.loginBySms("13900000970")
            // Scan and settings are told apart: each its own placeholder and its word.
            val mine = app.describe("mine")
            // The regex needs the scan row and its label directly followed by the settings row and
            // its label, in describe's two-space indented layout.
            assertTrue(mine, Regex("\\[mine_scan] .+\n  扫一扫\n  \\[mine_settings] .+\n  设置\n").containsMatchIn(mine))
            // artText gives what each icon draws, and the two must differ.
            assertNotEquals((app.find("mine_scan") as ImageView).artText(), (app.find("mine_settings") as ImageView).artText())
            // Scanning once grants the camera, so the permissions page should show the camera as
            // granted and the microphone as not.
            app.step("tap:mine_scan")
            app.step("grant")
            app.step("back")
            app.closeWechatBindPrompt()
            app.step("tap:mine_settings")
            app.step("tap:user_settings_permission")
            val page = app.describe("permissions")
            assertTrue(page, app.activity is UserMineSystemPermissionActivity)

            // A granted row shows its state (the activated mark); a missing grant also shows "去设置".
            val rows = app.activity!!
            // The summary shows only for a missing grant: hidden on the camera row and shown on
            // the microphone row.
            assertFalse(page, rows.findViewById<View>(R.id.user_system_permission_camera).findViewById<View>(android.R.id.summary).isShown)
            assertTrue(page, rows.findViewById<View>(R.id.user_system_permission_microphone).findViewById<View>(android.R.id.summary).isShown)
            val state = { row: Int -> rows.findViewById<View>(row).findViewById<ImageView>(com.brivelix.yuehome.R.id.user_system_permission_state).artText() }
            assertNotEquals(page, state(R.id.user_system_permission_microphone), state(R.id.user_system_permission_camera))
            // Tapping the ungranted row opens the system's app details settings, which the driver
            // reports as a screen outside the app.
            app.step("tap:user_system_permission_microphone")

            val settings = app.describe("settings")
            assertTrue(settings, "outside the app: ${Settings.ACTION_APPLICATION_DETAILS_SETTINGS} package:" in settings)
        } finally {
            app.close()
        }
    }
}
