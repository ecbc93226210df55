/*
 * Shows an account deletion notice whose asset counts come from intent extras, unlocks the confirm
 * button only while the agreement is checked, then reveals an inline verification panel in either
 * SMS-code or WeChat-authorization mode. The mode depends on whether a mobile number is known: it
 * is read from the cached user info, and if that is blank it is fetched once from the profile and
 * the panel is re-rendered. Both verification paths end in submitLogoff, which deletes the
 * account, logs out, clears the user cache and restarts the app from its launcher entry. The
 * submitting and sendingSmsCode flags plus one shared loading dialog stop repeated taps from
 * starting overlapping requests. onDestroy cancels the SMS countdown and dismisses the dialog.
 */
package com.brivelix.user.impl.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.brivelix.architecture.business.exception.BusinessException
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.common.ui.dialog.CommonLoadingDialog
import com.brivelix.common.ui.font.CommonFontScaleManager
import com.brivelix.common.ui.toast.CommonToast
import com.brivelix.common.wechat.CommonWechat
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.ActivityUserMineLogoffTipBinding
import com.brivelix.user.impl.databinding.LayoutUserMineLogoffVerifyBinding
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.firstOrNull

/**
 * 用户注销提示页。
 *
 * 页面展示注销提示说明、用同意开关引导用户确认协议，确认后再按是否有手机号进入短信验证码
 * 或微信授权验证。最终注销请求统一交给
 * [UserMineRemoteRepository.logoffAccount]，携带或不携带验证码。
 */
class UserMineLogoffTipActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any listener is bound, so every handler here assumes onCreate
     * has already run.
     */
    private lateinit var binding: ActivityUserMineLogoffTipBinding
    private val repository = UserMineRemoteRepository()
    /**
     * Created lazily by showLoading and reused, so one dialog instance serves both the SMS and the
     * submit requests.
     */
    private var loadingDialog: CommonLoadingDialog? = null
    /**
     * Set when a logoff request starts and reset in its finally block, so taps during a request
     * return early.
     */
    private var submitting = false
    private var sendingSmsCode = false
    /**
     * Empty means no usable number, which puts the verification panel in WeChat mode instead of
     * SMS mode.
     */
    private var mobile: String = ""
    /**
     * Kept so a new countdown replaces the running one and onDestroy can cancel it.
     */
    private var countdownJob: Job? = null

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context so resources resolve with the app's font scale; a null context is
        // passed through unchanged.
        super.attachBaseContext(newBase?.let { CommonFontScaleManager.createScaledContext(it) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserMineSystemBars.applySecondaryPage(this)
        binding = ActivityUserMineLogoffTipBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // 手机号来自当前登录态，用于短信验证和验证弹窗中的脱敏展示。
        mobile = UserInfoManager.currentUserInfo?.mobile.orEmpty().trim()
        // Listeners are bound before rendering; refreshMobileIfNeeded runs last because it may
        // later overwrite mobile and render the mode again.
        bindActions()
        renderLogoffTip()
        renderVerificationMode()
        refreshMobileIfNeeded()
    }

    override fun onDestroy() {
        // Stops the countdown loop so it no longer touches views after destruction, and closes any
        // visible loading dialog.
        countdownJob?.cancel()
        dismissLoading()
        super.onDestroy()
    }

    private fun bindActions() {
        // Back and cancel both leave the page without sending any request.
        binding.userLogoffBack.setOnClickListener { finish() }
        binding.userLogoffCancel.setOnClickListener { finish() }
        binding.userLogoffAgreement.text = buildAgreementText()
        // The link span only receives clicks with LinkMovementMethod, and the transparent
        // highlight hides the press background behind the link text.
        binding.userLogoffAgreement.movementMethod = LinkMovementMethod.getInstance()
        binding.userLogoffAgreement.highlightColor = Color.TRANSPARENT
        // 注销协议是进入验证环节的前置动作，只有用户明确同意后才解锁“确认注销”按钮。
        binding.userLogoffAgreement.setOnCheckedChangeListener { _, checked ->
            binding.userLogoffConfirm.isEnabled = checked
        }
        binding.userLogoffConfirm.setOnClickListener {
            // Checks the agreement again at click time rather than relying only on the enabled
            // state.
            if (binding.userLogoffAgreement.isChecked) {
                showVerification()
            }
        }
        bindVerifyActions(binding.userLogoffVerify)
    }

    private fun showVerification() {
        // Only shows the panel; which mode it shows was already chosen by renderVerificationMode.
        binding.userLogoffVerify.root.isVisible = true
    }

    private fun bindVerifyActions(verifyBinding: LayoutUserMineLogoffVerifyBinding) {
        // Closing the panel finishes the whole activity rather than just hiding the panel.
        verifyBinding.userLogoffVerifyClose.setOnClickListener { finish() }
        verifyBinding.userLogoffVerifyGetCode.setOnClickListener { sendLogoffSmsCode() }
        verifyBinding.userLogoffVerifyConfirmPhone.setOnClickListener {
            val code = verifyBinding.userLogoffVerifyCode.text?.toString().orEmpty().trim()
            if (code.isBlank()) {
                showMessage(R.string.user_mine_logoff_code_required)
                return@setOnClickListener
            }
            // Passes the page's mobile field together with the trimmed code, so the SMS path
            // submits with both values.
            submitLogoff(mobile = mobile, code = code)
        }
        verifyBinding.userLogoffVerifyConfirmWechat.setOnClickListener { requestWechatAuthAndLogoff() }
    }

    private fun renderLogoffTip() {
        // Each value is clamped to at least zero, so a missing extra or a negative one such as -5
        // becomes 0.
        val points = intent.getIntExtra(EXTRA_POINTS, DEFAULT_ASSET_COUNT).coerceAtLeast(DEFAULT_ASSET_COUNT)
        val welfareCoupons = intent.getIntExtra(EXTRA_WELFARE_COUPONS, DEFAULT_ASSET_COUNT).coerceAtLeast(DEFAULT_ASSET_COUNT)
        val cooldownDays = intent.getIntExtra(EXTRA_COOLDOWN_DAYS, DEFAULT_COOLDOWN_DAYS).coerceAtLeast(DEFAULT_COOLDOWN_DAYS)
        binding.userLogoffNotice.text = getString(R.string.user_mine_logoff_notice_format, cooldownDays)
        binding.userLogoffPoints.text = getString(R.string.user_mine_logoff_points_format, points)
        binding.userLogoffWelfare.text = getString(R.string.user_mine_logoff_welfare_format, welfareCoupons)
    }

    private fun renderVerificationMode() {
        val hasMobile = mobile.isNotBlank()
        // Exactly one of the phone and WeChat sections is visible at a time.
        binding.userLogoffVerify.userLogoffVerifyPhone.isVisible = hasMobile
        binding.userLogoffVerify.userLogoffVerifyWechat.isVisible = !hasMobile
        if (hasMobile) {
            binding.userLogoffVerify.userLogoffVerifyPhoneTip.text =
                getString(R.string.user_mine_logoff_phone_tip_format, maskMobile(mobile))
        }
    }

    private fun refreshMobileIfNeeded() {
        // Does nothing when a number is already known from the login state.
        if (mobile.isNotBlank()) return
        lifecycleScope.launch {
            // A failed or null profile load leaves mobile blank and the panel in WeChat mode.
            val profile = runCatching { repository.loadProfile() }.getOrNull() ?: return@launch
            // The "---" placeholder counts as no number, so it becomes an empty string rather than
            // a number to send codes to.
            mobile = profile.mobileRawText.takeIf { it != DEFAULT_EMPTY_TEXT }
                .orEmpty().trim()
            renderVerificationMode()
        }
    }

    private fun sendLogoffSmsCode() {
        val cleanMobile = mobile.trim()
        // Returns silently when there is no number or a send is still in flight.
        if (cleanMobile.isBlank() || sendingSmsCode) return
        sendingSmsCode = true
        showLoading()
        lifecycleScope.launch {
            try {
                repository.sendLogoffSmsCode(cleanMobile)
                showMessage(R.string.user_mine_logoff_sms_sent)
                // 发送成功后立即聚焦验证码输入框。
                focusCodeInput()
                // The countdown starts only after a successful send, so a failed send leaves the
                // get-code button usable.
                startSmsCountdown()
            } catch (error: BusinessException) {
                // 优先展示后端返回的业务错误信息，为空时回退到统一的短信失败提示。
                showMessage(error.message?.takeIf { it.isNotBlank() } ?: getString(R.string.user_mine_logoff_sms_failed))
            } catch (error: CancellationException) {
                // Activity 销毁取消协程时仍要触发收尾逻辑，不能把取消当成业务错误提示给用户。
                throw error
            } catch (error: Exception) {
                showMessage(R.string.user_mine_logoff_sms_failed)
            } finally {
                // Runs after success, business error, other errors and cancellation alike, so the
                // guard and the dialog are always released.
                sendingSmsCode = false
                dismissLoading()
            }
        }
    }

    private fun requestWechatAuthAndLogoff() {
        // Configuration and initialization are checked before installation, and each case shows
        // its own message.
        if (CommonWechat.isConfigured().not() || CommonWechat.isInitialized().not()) {
            showMessage(R.string.user_mine_logoff_wechat_unavailable)
            return
        }
        if (CommonWechat.isInstalled().not()) {
            showMessage(R.string.user_mine_logoff_wechat_not_installed)
            return
        }

        // state 带时间戳，用于从授权结果流中识别本次请求。
        val authState = LOGOFF_WECHAT_STATE_PREFIX +
                "${System.currentTimeMillis()}_${System.nanoTime()}"
        // With UNDISPATCHED on both the launch and the async, the code runs synchronously up to
        // its first suspension, so the filtered collection on authResults is already running when
        // requestAuth is called.
        lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
            // 先订阅授权结果再发起授权，避免错过回调。
            val authResultDeferred = async(start = CoroutineStart.UNDISPATCHED) {
                // Gives up after 120,000 ms, two minutes, and yields null; firstOrNull also yields
                // null if the flow ends without a match.
                withTimeoutOrNull(WECHAT_AUTH_CALLBACK_TIMEOUT_MILLIS) {
                    // Results whose state differs from this request's state are skipped.
                    CommonWechat.authResults.firstOrNull { result -> result.state == authState }
                }
            }
            val isAuthStarted = CommonWechat.requestAuth(authState)
            if (isAuthStarted.not()) {
                // If authorization could not be launched, the pending wait is cancelled so it does
                // not linger for the full timeout.
                authResultDeferred.cancel()
                showMessage(R.string.user_mine_logoff_wechat_launch_failed)
                return@launch
            }

            val authResult = authResultDeferred.await()
            if (authResult == null) {
                showMessage(R.string.user_mine_logoff_wechat_timeout)
                return@launch
            }
            handleWechatAuthResult(authResult)
        }
    }

    private fun handleWechatAuthResult(authResult: CommonWechat.AuthResult) {
        when {
            // The WeChat path submits with neither mobile nor code.
            authResult.success -> submitLogoff()
            authResult.cancelled -> showMessage(R.string.user_mine_logoff_wechat_cancelled)
            else -> {
                // Uses the SDK's error string when it is non-blank, otherwise the generic failure
                // text.
                val message = authResult.errStr?.takeIf { it.isNotBlank() }
                    ?: getString(R.string.user_mine_logoff_wechat_failed)
                showMessage(message)
            }
        }
    }

    private fun submitLogoff(mobile: String? = null, code: String? = null) {
        // Ignores the call while a previous submission is still running.
        if (submitting) return
        // The capability is resolved before setting the flag, so a missing one only shows a
        // failure and leaves the flag false.
        val authCapability = authCapability()
        if (authCapability == null) {
            showMessage(R.string.user_mine_settings_logoff_failed)
            return
        }
        submitting = true
        showLoading()
        lifecycleScope.launch {
            try {
                // Logout and cache clearing happen only after this returns; if it throws, the
                // local login state is left untouched.
                repository.logoffAccount(mobile = mobile, code = code)
                // 注销成功后清理登录态和用户信息缓存，再重启应用。
                authCapability.logout()
                repository.clearUserInfoCache()
                showMessage(R.string.user_mine_settings_logoff_success)
                relaunchApplication()
            } catch (error: BusinessException) {
                showMessage(error.message?.takeIf { it.isNotBlank() } ?: getString(R.string.user_mine_settings_logoff_failed))
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                showMessage(R.string.user_mine_settings_logoff_failed)
            } finally {
                // Reset even after a successful relaunch, so the flag never stays set.
                submitting = false
                dismissLoading()
            }
        }
    }

    private fun relaunchApplication() {
        // getLaunchIntentForPackage returns null when the package has no launcher entry.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            ?.apply {
                // 清理现有任务栈后重新启动入口页。
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
            }
        // Without a launch intent the page just closes after the successful logoff.
        if (launchIntent == null) {
            finish()
            return
        }
        // FLAG_ACTIVITY_CLEAR_TASK removes the existing task, including this activity, before the
        // entry page starts.
        startActivity(launchIntent)
    }

    private fun startSmsCountdown() {
        // Cancels any running countdown so two loops never write to the same button.
        countdownJob?.cancel()
        countdownJob = lifecycleScope.launch {
            // With 60 seconds the button shows 60, 59, … 1, each for one second, about a minute in
            // total, and then returns to its normal label.
            for (second in SMS_COUNTDOWN_SECONDS downTo 1) {
                renderSmsCountdown(second)
                delay(ONE_SECOND_MILLIS)
            }
            renderSmsCountdownFinished()
        }
    }

    private fun renderSmsCountdown(second: Int) {
        // Disabled for the whole countdown, so no new code can be requested until it ends.
        binding.userLogoffVerify.userLogoffVerifyGetCode.isEnabled = false
        binding.userLogoffVerify.userLogoffVerifyGetCode.text =
            getString(R.string.user_mine_logoff_get_code_countdown_format, second)
    }

    private fun renderSmsCountdownFinished() {
        binding.userLogoffVerify.userLogoffVerifyGetCode.isEnabled = true
        binding.userLogoffVerify.userLogoffVerifyGetCode.setText(R.string.user_mine_logoff_get_code)
    }

    private fun focusCodeInput() {
        binding.userLogoffVerify.userLogoffVerifyCode.requestFocus()
        // The keyboard is requested 200 ms after focus through the input's own message queue; if
        // the input method service is unavailable the request is skipped.
        binding.userLogoffVerify.userLogoffVerifyCode.postDelayed({
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                ?: return@postDelayed
            // Flag value 0 asks showSoftInput for no extra behavior.
            inputMethodManager.showSoftInput(binding.userLogoffVerify.userLogoffVerifyCode, SHOW_SOFT_INPUT_FLAGS)
        }, KEYBOARD_DELAY_MILLIS)
    }

    private fun buildAgreementText(): CharSequence {
        val linkColor = ContextCompat.getColor(this, R.color.user_mine_about_link)
        val builder = SpannableStringBuilder()
            .append(getString(R.string.user_mine_logoff_agreement_prefix))
        // appendClickable returns the same builder, so the suffix lands after the link text.
        return appendClickable(
            builder = builder,
            text = getString(R.string.user_mine_logoff_agreement_link),
            color = linkColor,
            onClick = ::openLogoffAgreement
        )
            .append(getString(R.string.user_mine_logoff_agreement_suffix))
    }

    private fun openLogoffAgreement() {
        // Opens the web detail route with the logoff agreement type.
        Aster.build("/app/web_detail")
            // 注销协议以 web_type=USER_LOGOFF 打开网页详情页。
            .putString("web_type", "USER_LOGOFF")
            .navigate(this)
    }

    private fun maskMobile(mobileNumber: String): String {
        // Masks only numbers longer than four characters, e.g. "12345678901" becomes "123****8901"
        // and "12345" becomes "123****2345"; four characters or fewer are returned unchanged.
        return if (mobileNumber.length > MOBILE_SUFFIX_LENGTH) {
            val prefix = mobileNumber.substring(0, MOBILE_PREFIX_LENGTH)
            val suffix = mobileNumber.substring(mobileNumber.length - MOBILE_SUFFIX_LENGTH)
            "$prefix****$suffix"
        } else {
            mobileNumber
        }
    }

    private fun appendClickable(
        builder: SpannableStringBuilder,
        text: String,
        color: Int,
        onClick: () -> Unit
    ): SpannableStringBuilder {
        // Both spans cover the whole link text, so color and clickability match exactly.
        val clickableText = SpannableString(text)
        clickableText.setSpan(
            ForegroundColorSpan(color),
            0,
            text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        clickableText.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClick()
                    (widget as? TextView)?.clearFocus()
                }
            },
            0,
            text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return builder.append(clickableText)
    }

    private fun authCapability(): AuthCapability? {
        // Any failure while resolving the capability becomes null, which submitLogoff reports as a
        // logoff failure.
        return runCatching { Aster.resolve(AuthCapability::class.java) }.getOrNull()
    }

    private fun showLoading() {
        // Prevents a second show while a request's dialog is still visible.
        if (loadingDialog?.isShowing == true) return
        (loadingDialog ?: CommonLoadingDialog(this)).also {
            it.show()
            loadingDialog = it
        }
    }

    private fun dismissLoading() {
        // Only hides the dialog; the instance stays in loadingDialog for later reuse.
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    private fun showMessage(messageRes: Int) {
        CommonToast.show(this, messageRes)
    }

    private fun showMessage(message: String) {
        CommonToast.show(this, message)
    }

    companion object {
        /**
         * Public keys that callers use to pass points, coupon count and cooldown days into
         * renderLogoffTip.
         */
        const val EXTRA_POINTS = "user_logoff_points"
        const val EXTRA_WELFARE_COUPONS = "user_logoff_welfare_coupons"
        const val EXTRA_COOLDOWN_DAYS = "user_logoff_cooldown_days"
        private const val MOBILE_PREFIX_LENGTH = 3
        private const val MOBILE_SUFFIX_LENGTH = 4
        private const val ONE_SECOND_MILLIS = 1_000L
        private const val SMS_COUNTDOWN_SECONDS = 60
        private const val KEYBOARD_DELAY_MILLIS = 200L
        private const val SHOW_SOFT_INPUT_FLAGS = 0
        private const val DEFAULT_ASSET_COUNT = 0
        private const val DEFAULT_COOLDOWN_DAYS = 0
        /**
         * Placeholder the profile uses for a missing mobile number.
         */
        private const val DEFAULT_EMPTY_TEXT = "---"
        /**
         * Prefix of the per-request WeChat state, followed by the current millisecond and
         * nanosecond times.
         */
        private const val LOGOFF_WECHAT_STATE_PREFIX = "user_logoff_"
        private const val WECHAT_AUTH_CALLBACK_TIMEOUT_MILLIS = 120_000L
    }
}
