/*
 * Settings screen for the signed-in user. It wires each row to a destination: other activities,
 * the router's web page, or the app market. Debug rows appear only in debuggable builds, and the
 * logoff and logout rows only while logged in. Account logoff runs in order: a confirm dialog,
 * then a remote asset check behind a loading dialog, then either a blocking dialog or the logoff
 * tip screen. Logout goes through the auth capability resolved from Aster, clears cached user info
 * and closes the page. The registration time is loaded once per creation.
 */
package com.brivelix.user.impl.ui.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.brivelix.architecture.business.exception.BusinessException
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.common.ui.dialog.CommonActionDialog
import com.brivelix.common.ui.dialog.CommonLoadingDialog
import com.brivelix.common.ui.font.CommonFontScaleManager
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.ActivityUserMineSettingsBinding
import com.brivelix.user.impl.model.domain.UserMineLogoffAssetInfo
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * 我的设置页。
 */
class UserMineSettingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener or coroutine can read it.
     */
    private lateinit var binding: ActivityUserMineSettingsBinding
    /**
     * One repository per activity instance, shared by the logoff asset check, the logout cache
     * clear and the profile load.
     */
    private val repository = UserMineRemoteRepository()
    /**
     * Created lazily by showLoading, reused on later calls, and dismissed in onDestroy so it does
     * not outlive the window.
     */
    private var loadingDialog: CommonLoadingDialog? = null
    /**
     * Guard flag for checkLogoffAssets. It stops repeated taps from starting a second request
     * while one is running, and is reset in that request's finally block.
     */
    private var checkingLogoffAssets = false

    override fun attachBaseContext(newBase: Context?) {
        // The base context goes through CommonFontScaleManager before the activity attaches it, so
        // resource lookups in this screen use the returned context. A null base is passed on as
        // null.
        super.attachBaseContext(newBase?.let(CommonFontScaleManager::createScaledContext))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserMineSystemBars.applySecondaryPage(this)
        binding = ActivityUserMineSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindActions()
        // Runs once per creation. The login-dependent rows are refreshed separately in onResume.
        loadRegisterTime()
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on every resume, so the rows follow a login state that changed while another
        // screen was on top.
        renderLogoutVisibility()
    }

    override fun onDestroy() {
        // The loading dialog is dismissed before super so it is not left attached to a destroyed
        // window.
        dismissLoading()
        super.onDestroy()
    }

    private fun bindActions() {
        binding.userSettingsBack.setOnClickListener { finish() }
        binding.userSettingsEncourage.setOnClickListener { openMarket() }
        binding.userSettingsAbout.setOnClickListener {
            startActivity(Intent(this, UserMineAboutActivity::class.java))
        }
        binding.userSettingsContact.setOnClickListener {
            startActivity(Intent(this, UserMineCustomerServiceActivity::class.java))
        }
        binding.userSettingsOfficialWeb.setOnClickListener { openConfiguredWeb("OFFICIAL_WEB") }
        binding.userSettingsPermission.setOnClickListener {
            startActivity(Intent(this, UserMineSystemPermissionActivity::class.java))
        }
        binding.userSettingsFontSize.setOnClickListener {
            startActivity(Intent(this, UserMineFontSettingActivity::class.java))
        }
        binding.userSettingsPrivacyCollect.setOnClickListener { openConfiguredWeb("SDK_LIST") }
        binding.userSettingsAdManager.setOnClickListener {
            startActivity(Intent(this, UserMineAdManagerActivity::class.java))
        }
        binding.userSettingsAccountLogoff.setOnClickListener { showLogoffDialog() }
        binding.userSettingsLogout.setOnClickListener { showLogoutDialog() }
        renderDebugEntries()
    }

    private fun openMarket() {
        runCatching {
            // If nothing can handle the market URI, startActivity throws. runCatching turns that
            // into a toast instead of a crash.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        }.onFailure {
            showMessage(R.string.user_mine_settings_store_failed)
        }
    }

    /**
     * web_type names a preset page for the web_detail route, while openCustomWeb passes an
     * explicit url and title instead.
     */
    private fun openConfiguredWeb(type: String) {
        Aster.build("/app/web_detail")
            .putString("web_type", type)
            .navigate(this)
    }

    private fun openCustomWeb(url: String, title: String) {
        Aster.build("/app/web_detail")
            .putString("url", url)
            .putString("title", title)
            .navigate(this)
    }

    private fun renderDebugEntries() {
        // Reads FLAG_DEBUGGABLE from the installed application info, so release builds hide all
        // three debug rows.
        val visibility = if (isApplicationDebuggable()) View.VISIBLE else View.GONE
        binding.userSettingsH5Debug.visibility = visibility
        binding.userSettingsH5Host.visibility = visibility
        binding.userSettingsProxy.visibility = visibility
        binding.userSettingsH5Debug.setOnClickListener { openConfiguredWeb("H5_JS_DEBUG") }
        binding.userSettingsH5Host.setOnClickListener {
            // The trimmed, non-blank input is opened as the page URL, with the H5 host string as
            // its title.
            showInputDialog(
                title = getString(R.string.user_mine_settings_debug_input_title),
                hint = "https://",
            ) { input ->
                openCustomWeb(input, getString(R.string.user_mine_settings_h5_host))
            }
        }
        binding.userSettingsProxy.setOnClickListener {
            showInputDialog(
                title = getString(R.string.user_mine_settings_proxy_input_title),
                hint = "host:port",
            ) {
                showMessage(R.string.user_mine_settings_todo)
            }
        }
    }

    private fun renderLogoutVisibility() {
        // This is false both when the user is logged out and when the auth capability cannot be
        // resolved.
        val visibility = if (isLoggedIn()) View.VISIBLE else View.GONE
        binding.userSettingsAccountLogoff.visibility = visibility
        binding.userSettingsAccountLogoffDivider.visibility = visibility
        binding.userSettingsLogout.visibility = visibility
    }

    private fun showLogoffDialog() {
        CommonActionDialog.Builder(this)
            .setTitle(getString(R.string.user_mine_settings_logout_title))
            .setContent(getString(R.string.user_mine_settings_logoff_message))
            .setNegativeButtonText(getString(R.string.user_mine_cancel))
            .setPositiveButtonText(getString(R.string.user_mine_settings_logoff_continue))
            .setOnNegativeClickListener { dialog, _ -> dialog.dismiss() }
            .setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
                // The confirm dialog is dismissed first, so only the loading dialog is on screen
                // during the check.
                checkLogoffAssets()
            }
            .build()
            .show()
    }

    private fun checkLogoffAssets() {
        // A second call while a check is running returns without showing anything.
        if (checkingLogoffAssets) return
        checkingLogoffAssets = true
        showLoading()
        lifecycleScope.launch {
            try {
                handleLogoffAssetInfo(repository.loadLogoffAssetInfo())
            } catch (error: CancellationException) {
                // Cancellation is rethrown so that cancelling the coroutine, for example when the
                // lifecycle scope ends, is not reported as a load failure. The finally block still
                // runs.
                throw error
            } catch (error: BusinessException) {
                // A non-blank server message from the business exception is shown as is. Otherwise
                // the generic load-failure text is used.
                showMessage(error.message?.takeIf { it.isNotBlank() } ?: getString(R.string.user_mine_logoff_asset_load_failed))
            } catch (_: Exception) {
                showMessage(R.string.user_mine_logoff_asset_load_failed)
            } finally {
                // The finally block runs on success, failure and cancellation, so the guard flag
                // and the loading dialog are always cleared.
                checkingLogoffAssets = false
                dismissLoading()
            }
        }
    }

    private fun handleLogoffAssetInfo(assetInfo: UserMineLogoffAssetInfo) {
        // Order matters. With unfinishedOrderTotal = 2 and a deactivate time in the future, only
        // the unfinished-order dialog is shown.
        when {
            assetInfo.unfinishedOrderTotal > 0 -> showUnfinishedOrderDialog(assetInfo)
            // When the deactivate time is equal to or earlier than the current wall-clock time,
            // the flow continues to the tip screen.
            assetInfo.earliestDeactivateTime > System.currentTimeMillis() -> showDeactivateWaitingDialog(assetInfo)
            else -> openLogoffTip(assetInfo)
        }
    }

    private fun showUnfinishedOrderDialog(assetInfo: UserMineLogoffAssetInfo) {
        // Each tenant gets its own "- " line: ["A", "B"] becomes "- A\n- B". An empty list gives a
        // blank string and the generic message.
        val tenantText = assetInfo.unfinishedOrderTenantNames.joinToString("\n") { "- $it" }
        val content = if (tenantText.isBlank()) {
            getString(R.string.user_mine_logoff_unfinished_order_message)
        } else {
            getString(R.string.user_mine_logoff_unfinished_order_tenants_format, tenantText)
        }
        showLogoffBlockedDialog(content)
    }

    private fun showDeactivateWaitingDialog(assetInfo: UserMineLogoffAssetInfo) {
        val deadline = formatLogoffDate(assetInfo.earliestDeactivateTime)
        val remainingDays = remainingDays(assetInfo.earliestDeactivateTime)
        // Only a positive last-finished time counts as present. Zero or a negative value selects
        // the format without the order date.
        val content = if (assetInfo.lastFinishedOrderTime > 0) {
            getString(
                R.string.user_mine_logoff_waiting_message_format,
                formatLogoffDate(assetInfo.lastFinishedOrderTime),
                deadline,
                remainingDays,
            )
        } else {
            getString(R.string.user_mine_logoff_waiting_without_order_time_format, deadline, remainingDays)
        }
        showLogoffBlockedDialog(content)
    }

    private fun showLogoffBlockedDialog(content: String) {
        CommonActionDialog.Builder(this)
            .setTitle(getString(R.string.user_mine_logoff_blocked_title))
            .setContent(content)
            .setPositiveButtonText(getString(R.string.user_mine_logoff_blocked_confirm))
            .setOnPositiveClickListener { dialog, _ -> dialog.dismiss() }
            .build()
            .show()
    }

    /**
     * These extra keys carry the points, coupon and cooldown totals to the tip screen. Logoff
     * itself is not started here.
     */
    private fun openLogoffTip(assetInfo: UserMineLogoffAssetInfo) {
        startActivity(
            Intent(this, UserMineLogoffTipActivity::class.java)
                .putExtra("user_logoff_points", assetInfo.pointsTotal)
                .putExtra("user_logoff_welfare_coupons", assetInfo.welfareCouponTotal)
                .putExtra("user_logoff_cooldown_days", assetInfo.coolDownDays),
        )
    }

    private fun formatLogoffDate(timestamp: Long): String {
        // A new formatter is built per call, using the device's default time zone and the
        // yyyy-MM-dd pattern.
        return SimpleDateFormat(LOGOFF_DATE_PATTERN, Locale.CHINA).format(Date(timestamp))
    }

    private fun remainingDays(earliestDeactivateTime: Long): Int {
        // Both instants are moved to local midnight before subtracting, so the count is in
        // calendar days. Example: today 15:00 on the 10th and a deadline at 09:00 on the 13th give
        // 3.
        val today = Calendar.getInstance().startOfDay()
        val deadline = Calendar.getInstance().apply { timeInMillis = earliestDeactivateTime }.startOfDay()
        // Integer division drops any partial day, and a deadline already past is clamped to 0.
        return ((deadline.timeInMillis - today.timeInMillis) / ONE_DAY_MILLIS).toInt().coerceAtLeast(0)
    }

    /**
     * Mutates the receiver in place and returns the same instance, so callers must not reuse it
     * expecting the original time.
     */
    private fun Calendar.startOfDay(): Calendar {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        return this
    }

    private fun showLogoutDialog() {
        CommonActionDialog.Builder(this)
            .setTitle(getString(R.string.user_mine_settings_logout_title))
            .setContent(getString(R.string.user_mine_settings_logout_message))
            .setNegativeButtonText(getString(R.string.user_mine_settings_logout_cancel))
            .setPositiveButtonText(getString(R.string.user_mine_settings_logout_confirm))
            .setOnNegativeClickListener { dialog, _ -> dialog.dismiss() }
            .setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
                logout()
            }
            .build()
            .show()
    }

    /**
     * Builds a single-line EditText dialog. The cancel button has no listener and just closes.
     */
    private fun showInputDialog(
        title: String,
        hint: String,
        onConfirm: (String) -> Unit,
    ) {
        val input = EditText(this).apply {
            this.hint = hint
            setSingleLine(true)
        }
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(input)
            .setNegativeButton(R.string.user_mine_settings_input_cancel, null)
            .setPositiveButton(R.string.user_mine_settings_input_confirm) { _, _ ->
                val value = input.text?.toString().orEmpty().trim()
                // The value is trimmed first. Empty or whitespace-only input closes the dialog
                // without calling onConfirm.
                if (value.isNotBlank()) {
                    onConfirm(value)
                }
            }
            .show()
    }

    private fun logout() {
        val capability = authCapability()
        // With no resolvable auth capability, only a failure toast is shown and nothing is
        // cleared.
        if (capability == null) {
            showMessage(R.string.user_mine_settings_logout_failed)
            return
        }
        // The capability's logout is called synchronously. Clearing the cache, the success toast
        // and finish happen afterwards inside the coroutine, in that order.
        capability.logout()
        lifecycleScope.launch {
            repository.clearUserInfoCache()
            showMessage(R.string.user_mine_settings_logout_success)
            finish()
        }
    }

    private fun loadRegisterTime() {
        lifecycleScope.launch {
            // Any failure from loadProfile hides the registration row instead of showing an error.
            runCatching { repository.loadProfile() }
                .onSuccess { profile -> renderRegisterTime(profile.registerTimeText) }
                .onFailure { binding.userSettingsRegisterTimeRow.visibility = View.GONE }
        }
    }

    private fun renderRegisterTime(registerTimeText: String) {
        // A blank registration text hides the row, even though the value view is still set.
        val visible = registerTimeText.isNotBlank()
        binding.userSettingsRegisterTimeRow.visibility = if (visible) View.VISIBLE else View.GONE
        binding.userSettingsRegisterTimeValue.text = registerTimeText
    }

    private fun isLoggedIn(): Boolean {
        val capability = authCapability()
        return capability?.isLoggedIn() == true
    }

    private fun authCapability(): AuthCapability? {
        // Resolution failures are caught and mapped to null, so callers only need a null check.
        return runCatching { Aster.resolve(AuthCapability::class.java) }.getOrNull()
    }

    private fun isApplicationDebuggable(): Boolean {
        return (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    private fun showMessage(messageRes: Int) {
        showMessage(getString(messageRes))
    }

    private fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun showLoading() {
        // An already-visible dialog is left as is. Otherwise the existing instance is reused or a
        // new one is created and shown.
        if (loadingDialog?.isShowing == true) return
        loadingDialog = (loadingDialog ?: CommonLoadingDialog(this)).also { dialog ->
            dialog.show()
        }
    }

    private fun dismissLoading() {
        // Dismisses only when showing, so calling it with no dialog or a hidden one does nothing.
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    companion object {
        private const val LOGOFF_DATE_PATTERN = "yyyy-MM-dd"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms. The L suffix makes it a Long constant for the
         * day-difference division.
         */
        private const val ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}
