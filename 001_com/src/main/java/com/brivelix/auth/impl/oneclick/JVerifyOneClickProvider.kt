/*
 * Wraps the JVerify one-click SDK behind AuthOneClickProvider for both one-click login and mobile
 * binding. checkAvailability runs SDK init and then pre-login one caller at a time under a mutex
 * and on the main thread, recording success in preLoginReady. startLogin and startBindMobile both
 * go through startAuthorization, which builds the custom authorization page with configureAuthPage
 * (and, for login with WeChat, configureLoginLayout), then opens it with loginAuth and maps the
 * callback code to a caller-specific result delivered at most once. A successful checkAvailability
 * must come before a start call, because each login attempt, start failure and
 * dismissAuthorization clears preLoginReady, and loginActive allows only one open page.
 */
package com.brivelix.auth.impl.oneclick

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.text.buildSpannedString
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.doOnAttach
import androidx.core.view.doOnPreDraw
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.LoginSettings
import cn.jiguang.verifysdk.api.PrivacyBean
import com.brivelix.auth.impl.R
import com.brivelix.auth.impl.login.AuthLoginManager
import com.brivelix.auth.impl.model.oneclick.AuthOneClickAvailability
import com.brivelix.auth.impl.model.oneclick.AuthOneClickBindResult
import com.brivelix.auth.impl.model.oneclick.AuthOneClickLoginResult
import com.brivelix.auth.impl.model.oneclick.AuthOneClickUnavailableReason
import com.brivelix.common.ui.dialog.CommonActionDialog
import com.brivelix.kit.activity.ActivityLifecycleTracker
import com.brivelix.kit.function.absoluteSize
import com.brivelix.kit.function.color
import com.brivelix.kit.function.onClick
import com.brivelix.quill.Quill
import com.brivelix.web.ui.activity.BrivelixWebActivity
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 极光一键登录实现。
 */
internal object JVerifyOneClickProvider : AuthOneClickProvider {

    private const val TAG: String = "JVerifyOneClickProvider"

    /**
     * Result codes compared against the SDK init, preLogin and loginAuth callbacks; for init and
     * preLogin any other code counts as failure, and for loginAuth any code other than the success
     * and cancel codes maps to a Failed result carrying the formatted message.
     */
    private const val INIT_SUCCESS_CODE: Int = 8000
    private const val PRE_LOGIN_SUCCESS_CODE: Int = 7000
    private const val VERIFY_SUCCESS_CODE: Int = 6000
    private const val VERIFY_CANCEL_CODE: Int = 6002
    /**
     * Millisecond timeouts passed to the SDK itself: LOGIN_TIMEOUT_MILLIS through
     * LoginSettings.setTimeout and PRE_LOGIN_TIMEOUT_MILLIS as the preLogin argument; they are
     * separate from the coroutine-side Durations further down.
     */
    private const val LOGIN_TIMEOUT_MILLIS: Int = 10000
    private const val PRE_LOGIN_TIMEOUT_MILLIS: Int = 5000

    /**
     * Step names appear as the first word of every formatted SDK log line; LOGIN_AUTH_STEP also
     * selects token redaction in formatSdkMessage.
     */
    private const val LOGIN_AUTH_STEP: String = "loginAuth"
    private const val DISMISS_LOGIN_STEP: String = "dismissLoginAuthActivity"
    private const val REDACTED_LOGIN_TOKEN: String = "[redacted]"

    /**
     * Punctuation used by buildPrivacyAgreementText: each agreement name is wrapped in the start
     * and end marks, the second item is preceded by the "and" separator and later items by
     * AGREEMENT_SEPARATOR.
     */
    private const val AGREEMENT_START_MARK: String = "\u300a"
    private const val AGREEMENT_END_MARK: String = "\u300b"
    private const val AGREEMENT_SEPARATOR: String = "\u3001"
    private const val AGREEMENT_AND_SEPARATOR: String = "\u548c"

    /**
     * Default page geometry in dp and sp handed to the builder in configureAuthPage; when the
     * WeChat entry is shown, configureLoginLayout overrides several of these (logo and number
     * offsets, button size, privacy position) on the same builder.
     */
    private const val PAGE_HORIZONTAL_MARGIN_DP: Int = 16
    private const val NAV_TEXT_SIZE_SP: Int = 18
    private const val NAV_BACK_SIZE_DP: Int = 24
    private const val LOGO_SIZE_DP: Int = 100
    private const val LOGO_OFFSET_Y_DP: Int = 66
    private const val NUMBER_TEXT_SIZE_SP: Int = 36
    private const val NUMBER_OFFSET_Y_DP: Int = 198
    private const val LOGIN_BUTTON_HEIGHT_DP: Int = 58
    private const val LOGIN_BUTTON_TEXT_SIZE_SP: Int = 20
    private const val LOGIN_BUTTON_OFFSET_Y_DP: Int = 354
    private const val PRIVACY_TEXT_SIZE_SP: Int = 12
    private const val PRIVACY_BOTTOM_OFFSET_DP: Int = 58
    private const val PRIVACY_CHECKBOX_SIZE_DP: Int = 16
    private const val PRIVACY_CHECKBOX_END_MARGIN_DP: Int = 8
    private const val PRIVACY_TEXT_COLOR: Int = 0xFF323233.toInt()
    private const val PRIVACY_LINK_COLOR: Int = 0xFF165DFF.toInt()
    private const val WEB_TOOLBAR_TITLE_COLOR: Int = 0xFF20242A.toInt()
    /**
     * Upper bounds for waiting on SDK callbacks inside coroutines; on expiry withTimeoutOrNull
     * yields null and the step is reported as failed. The pre-login wait is one second longer than
     * PRE_LOGIN_TIMEOUT_MILLIS.
     */
    private val PRE_LOGIN_CALLBACK_TIMEOUT: Duration = 6.toDuration(DurationUnit.SECONDS)
    private val INIT_CALLBACK_TIMEOUT: Duration = 5.toDuration(DurationUnit.SECONDS)
    private val DISMISS_CALLBACK_TIMEOUT: Duration = 3.toDuration(DurationUnit.SECONDS)

    /**
     * Serializes checkAvailability so two concurrent callers never run init and preLogin
     * interleaved; the privacy check before it does not take the lock.
     */
    private val availabilityMutex: Mutex = Mutex()

    /**
     * Set only by the preLogin callback (true on code 7000, false otherwise) and cleared on
     * pre-login timeout, on every loginAuth callback, when a start throws, and at the start of
     * dismissAuthorization; startAuthorization refuses to open a page while it is false.
     */
    private var preLoginReady: Boolean = false

    /**
     * True from a successful start until the loginAuth callback fires or starting throws; a second
     * start while it is true returns false without touching the SDK.
     */
    private val loginActive: AtomicBoolean = AtomicBoolean(false)

    /**
     * Drawable resource names rather than ids, passed as strings to the SDK UI config builder.
     */
    private const val COMMON_PRIMARY_BUTTON_DRAWABLE_NAME: String =
        "common_bg_button_primary_filled_rmax"
    private const val AUTH_PRIVACY_CHECKED_DRAWABLE_NAME: String =
        "auth_ic_privacy_checked"
    private const val AUTH_PRIVACY_UNCHECKED_DRAWABLE_NAME: String =
        "auth_ic_privacy_unchecked"
    private const val AUTH_BACK_DRAWABLE_NAME: String = "auth_ic_back"
    private const val APP_BRAND_LOGO_DRAWABLE_NAME: String = "common_app_brand_logo"
    private const val WEB_BACK_DRAWABLE_NAME: String = "web_ic_arrow_back"
    private const val WEB_TOOLBAR_TITLE_SIZE_SP: Int = 16
    private const val PRIVACY_DIALOG_NEGATIVE_BUTTON_RATIO: Float = 0.44f

    /**
     * Returns Unavailable with PRIVACY_NOT_ACCEPTED before locking or calling the SDK; otherwise
     * init and pre-login run in that order, and the first failing step names the reason and
     * carries its SDK message.
     */
    override suspend fun checkAvailability(
        context: Context,
        privacyAccepted: Boolean,
    ): AuthOneClickAvailability {
        if (!privacyAccepted) {
            return AuthOneClickAvailability.Unavailable(AuthOneClickUnavailableReason.PRIVACY_NOT_ACCEPTED)
        }
        // The returns inside withLock leave the inline block through its finally, so the mutex is
        // released on every path, including timeout and cancellation.
        availabilityMutex.withLock {
            // Main.immediate runs the SDK calls on the main thread without an extra dispatch when
            // the caller is already there.
            return withContext(Dispatchers.Main.immediate) {
                val initResult = ensureInitialized(context)
                if (!initResult.success) {
                    return@withContext AuthOneClickAvailability.Unavailable(
                        AuthOneClickUnavailableReason.SDK_INIT_FAILED,
                        initResult.message,
                    )
                }
                // Pre-login runs again on every available check after init succeeds, even if
                // preLoginReady is already true, so the SDK cache is refreshed each time.
                val preLoginResult = preLogin(context)
                if (!preLoginResult.success) {
                    return@withContext AuthOneClickAvailability.Unavailable(
                        AuthOneClickUnavailableReason.PRE_LOGIN_FAILED,
                        preLoginResult.message,
                    )
                }
                AuthOneClickAvailability.Available
            }
        }
    }

    /**
     * 仅依据本地状态判断：SDK 已初始化、预取号已成功且预取号缓存仍然有效。
     */
    override fun canStartLoginImmediately(context: Context): Boolean {
        val sdkReady = JVerificationInterface.isInitSuccess() && preLoginReady
        if (!sdkReady) return false
        // Any exception from the cache check is logged and treated as an invalid cache, so the
        // answer is false.
        return runCatching { JVerificationInterface.isValidePreloginCache(context.applicationContext) }
            .onFailure { error ->
                Quill.w(TAG, error) { "Check pre-login cache failed." }
            }
            .getOrDefault(false)
    }

    /**
     * Opens the one-click login page. Result routing: the SMS entry delivers UseSmsLogin once;
     * WeChat with a resolved Activity calls onUseWechatLogin directly, outside deliverResult, so
     * the SDK callback can still deliver later; WeChat without an Activity falls back to
     * UseSmsLogin, sharing the same once-only alternativeDelivered flag with the SMS entry.
     */
    override fun startLogin(
        activity: Activity,
        onUseWechatLogin: (Activity) -> Unit,
        onResult: (AuthOneClickLoginResult, Activity?) -> Unit,
    ): Boolean = startAuthorization(
        activity = activity,
        configurePage = { deliverResult ->
            val alternativeDelivered = AtomicBoolean(false)
            configureAuthPage(
                authPageContent = AuthPageContent.login(activity),
                activity = activity,
                agreementDialogShowing = AtomicBoolean(false),
                onUseAlternative = { authActivity ->
                    if (alternativeDelivered.compareAndSet(false, true)) {
                        // The auth Activity is passed along so the caller can start the SMS flow
                        // from the still-open authorization page.
                        deliverResult(AuthOneClickLoginResult.UseSmsLogin, authActivity)
                    }
                },
                onUseWechatLogin = { authActivity ->
                    if (authActivity != null) {
                        // Bypasses deliverResult, so the completed flag stays unset and a later
                        // loginAuth callback can still reach onResult.
                        onUseWechatLogin(authActivity)
                    } else if (alternativeDelivered.compareAndSet(false, true)) {
                        // No usable Activity was found, so this falls back to SMS with a null
                        // Activity; the shared flag keeps it from duplicating an SMS click.
                        deliverResult(AuthOneClickLoginResult.UseSmsLogin, null)
                    }
                },
            )
        },
        mapSdkResult = { code, content, message ->
            when (code) {
                // Success needs a non-blank token: code 6000 with content "abc" gives
                // Success("abc"), while 6000 with null or "  " gives Failed(null); 6002 is
                // Cancelled and anything else Failed with the formatted message.
                VERIFY_SUCCESS_CODE ->
                    content?.takeIf { it.isNotBlank() }?.let(AuthOneClickLoginResult::Success)
                        ?: AuthOneClickLoginResult.Failed(null)

                VERIFY_CANCEL_CODE -> AuthOneClickLoginResult.Cancelled
                else -> AuthOneClickLoginResult.Failed(message)
            }
        },
        onResult = onResult,
    )

    /**
     * Opens the page in binding mode without a WeChat entry. privacyAccepted presets the privacy
     * checkbox, the SMS entry delivers UseSmsBinding once with no Activity, and the Activity
     * argument of the shared result callback is dropped.
     */
    override fun startBindMobile(
        activity: Activity,
        privacyAccepted: Boolean,
        onResult: (AuthOneClickBindResult) -> Unit,
    ): Boolean = startAuthorization(
        activity = activity,
        configurePage = { deliverResult ->
            val alternativeDelivered = AtomicBoolean(false)
            configureAuthPage(
                authPageContent = AuthPageContent.bindMobile(
                    activity = activity,
                    privacyAccepted = privacyAccepted,
                ),
                activity = activity,
                agreementDialogShowing = AtomicBoolean(false),
                onUseAlternative = {
                    if (alternativeDelivered.compareAndSet(false, true)) {
                        // Binding ignores the clicked Activity and always delivers null, and
                        // onResult drops the Activity anyway.
                        deliverResult(AuthOneClickBindResult.UseSmsBinding, null)
                    }
                },
                onUseWechatLogin = null,
            )
        },
        mapSdkResult = { code, content, message ->
            when (code) {
                VERIFY_SUCCESS_CODE ->
                    content?.takeIf { it.isNotBlank() }?.let(AuthOneClickBindResult::Success)
                        ?: AuthOneClickBindResult.Failed(null)

                VERIFY_CANCEL_CODE -> AuthOneClickBindResult.Cancelled
                else -> AuthOneClickBindResult.Failed(message)
            }
        },
        onResult = { result, _ -> onResult(result) },
    )

    /**
     * Shared start path for login and binding. Returns false without opening anything when
     * pre-login is not ready, the SDK cache is invalid, another page is active, or configuration
     * or loginAuth throws; true means only that the page was requested, with the outcome arriving
     * later through onResult.
     */
    private fun <T> startAuthorization(
        activity: Activity,
        configurePage: (deliverResult: (T, Activity?) -> Unit) -> Unit,
        mapSdkResult: (code: Int, content: String?, message: String) -> T,
        onResult: (T, Activity?) -> Unit,
    ): Boolean {
        // Both checks are needed: preLoginReady alone does not prove the SDK cache is still valid.
        if (!preLoginReady || !JVerificationInterface.isValidePreloginCache(activity)) return false
        // Claimed before anything else so a concurrent start cannot open a second page.
        if (!loginActive.compareAndSet(false, true)) return false
        // Shared by the page's alternative entries and the SDK callback; whichever calls
        // deliverResult first wins and later results are dropped, e.g. an SMS click followed by
        // the page's cancel callback reports only UseSmsLogin.
        val completed = AtomicBoolean(false)
        val deliverResult: (T, Activity?) -> Unit = { result, authActivity ->
            if (completed.compareAndSet(false, true)) {
                onResult(result, authActivity)
            }
        }
        return try {
            // Must run before loginAuth because configureAuthPage ends by installing the UI config
            // that the page about to open uses.
            configurePage(deliverResult)
            val loginSettings = LoginSettings().apply {
                setAutoFinish(true)
                setTimeout(LOGIN_TIMEOUT_MILLIS)
            }
            // Fires once per attempt whatever the outcome; it frees the active slot and clears
            // pre-login readiness, so the next start needs a fresh successful checkAvailability.
            JVerificationInterface.loginAuth(activity, loginSettings) { code, content, _, _ ->
                loginActive.set(false)
                preLoginReady = false
                val message = formatSdkMessage(
                    step = LOGIN_AUTH_STEP,
                    code = code,
                    content = content,
                )
                logSdkMessage(message)
                // The SDK result never carries an Activity, so callers receive null here.
                deliverResult(mapSdkResult(code, content, message), null)
            }
            true
        } catch (error: Exception) {
            // Restores the same state the callback would have set, so a failed start does not
            // leave loginActive stuck at true.
            loginActive.set(false)
            preLoginReady = false
            Quill.w(TAG, error) { "Start login authorization page failed." }
            false
        }
    }

    /**
     * Clears pre-login readiness before asking the SDK to close the page, then waits up to three
     * seconds for its callback; the result is true only if that callback arrived in time.
     */
    override suspend fun dismissAuthorization(): Boolean {
        preLoginReady = false
        val dismissed = try {
            withContext(Dispatchers.Main.immediate) {
                // On timeout withTimeoutOrNull gives null, which becomes false and is logged as
                // unconfirmed below.
                withTimeoutOrNull(DISMISS_CALLBACK_TIMEOUT) {
                    suspendCancellableCoroutine<Boolean> { continuation ->
                        JVerificationInterface.dismissLoginAuthActivity(true) { code, desc ->
                            logSdkMessage(
                                formatSdkMessage(
                                    step = DISMISS_LOGIN_STEP,
                                    code = code,
                                    content = desc,
                                )
                            )
                            // Guards against a callback arriving after timeout or cancellation,
                            // when resuming would no longer be allowed.
                            if (continuation.isActive) {
                                continuation.resume(true)
                            }
                        }
                    }
                } ?: false
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the caller's cancellation propagates instead of being
            // logged and reported as false.
            throw error
        } catch (error: Exception) {
            Quill.w(TAG, error) { "Dismiss login authorization page failed." }
            false
        }
        if (!dismissed) {
            Quill.w(TAG) {
                "Dismiss login authorization page was not confirmed."
            }
        }
        return dismissed
    }

    /**
     * Applies debug mode and auth settings on every call, then returns success with a null message
     * if the SDK reports init already done; otherwise waits up to five seconds for the init
     * callback, with success only for code 8000.
     */
    private suspend fun ensureInitialized(context: Context): SdkStepResult {
        JVerificationInterface.setDebugMode(false)
        JVerificationInterface.setAuth(context, true)
        if (JVerificationInterface.isInitSuccess()) {
            return SdkStepResult(true, null)
        }
        val result = withTimeoutOrNull(INIT_CALLBACK_TIMEOUT) {
            suspendCancellableCoroutine<SdkStepResult> { continuation ->
                JVerificationInterface.init(context) { code, content ->
                    val message = formatSdkMessage(
                        step = "init",
                        code = code,
                        content = content,
                    )
                    logSdkMessage(message)
                    // A callback arriving after the timeout is still logged but no longer resumes
                    // the finished coroutine.
                    if (continuation.isActive) {
                        continuation.resume(SdkStepResult(code == INIT_SUCCESS_CODE, message))
                    }
                }
            }
        }
        // Timeout result when the init callback did not arrive within INIT_CALLBACK_TIMEOUT.
        return result ?: SdkStepResult(false, "init timeout")
    }

    /**
     * Requests pre-login from the SDK and waits up to six seconds for its callback; success means
     * code 7000 and is mirrored into preLoginReady.
     */
    private suspend fun preLogin(context: Context): SdkStepResult {
        val result = withTimeoutOrNull(PRE_LOGIN_CALLBACK_TIMEOUT) {
            suspendCancellableCoroutine<SdkStepResult> { continuation ->
                JVerificationInterface.preLogin(context, PRE_LOGIN_TIMEOUT_MILLIS) { code, content, operatorReturn ->
                    val success = code == PRE_LOGIN_SUCCESS_CODE
                    // Written before the isActive check, so a callback arriving after the
                    // coroutine timed out still updates readiness even though its result is
                    // discarded.
                    preLoginReady = success
                    val message = formatSdkMessage(
                        step = "preLogin",
                        code = code,
                        content = content,
                        operator = operatorReturn,
                    )
                    logSdkMessage(message)
                    if (continuation.isActive) {
                        continuation.resume(SdkStepResult(success, message))
                    }
                }
            }
        }
        if (result == null) {
            val timeoutResult = SdkStepResult(false, "preLogin timeout")
            // Timeout forces readiness off so startAuthorization refuses to open a page on a stale
            // state.
            preLoginReady = false
            return timeoutResult
        }
        return result
    }

    /**
     * Texts and mode for the authorization page; isBinding picks the binding layouts and skips the
     * login-only layout branch, and privacyAccepted becomes the checkbox's initial state.
     */
    private data class AuthPageContent(
        val isBinding: Boolean,
        val navTitle: String,
        val primaryActionText: String,
        val privacyAccepted: Boolean,
    ) {
        companion object {
            /**
             * Login always starts with the privacy checkbox unchecked, whatever the caller
             * accepted earlier.
             */
            fun login(activity: Activity): AuthPageContent {
                return AuthPageContent(
                    isBinding = false,
                    navTitle = activity.getString(R.string.auth_login_nav_title),
                    primaryActionText = activity.getString(R.string.auth_login_one_click),
                    privacyAccepted = false,
                )
            }

            /**
             * Binding passes the caller's privacy state through, so an earlier acceptance is shown
             * as already checked.
             */
            fun bindMobile(
                activity: Activity,
                privacyAccepted: Boolean,
            ): AuthPageContent {
                return AuthPageContent(
                    isBinding = true,
                    navTitle = activity.getString(R.string.auth_bind_mobile_nav_title),
                    primaryActionText = activity.getString(R.string.auth_bind_mobile_one_click),
                    privacyAccepted = privacyAccepted,
                )
            }
        }
    }

    /**
     * message is null only when init was already done; SDK steps carry their formatted log line
     * and timeouts a short text.
     */
    private data class SdkStepResult(
        val success: Boolean,
        val message: String?,
    )

    /**
     * Builds the JVerify UI config for one page: inflates the background and custom-content
     * layouts, moves selected views out of the content layout so the SDK can host them, wires the
     * alternative and WeChat entries to the callbacks, and installs the config globally at the
     * end.
     */
    private fun configureAuthPage(
        authPageContent: AuthPageContent,
        activity: Activity,
        agreementDialogShowing: AtomicBoolean,
        onUseAlternative: (Activity?) -> Unit,
        onUseWechatLogin: ((Activity?) -> Unit)?,
    ) {
        /**
         * Screen width in dp, truncated: 1080 px at density 2.75 gives 392 dp, so the default
         * login button is 392 - 2 * 16 = 360 dp wide.
         */
        val screenWidthDp = (
            activity.resources.displayMetrics.widthPixels /
                activity.resources.displayMetrics.density
            ).toInt()
        val loginButtonWidthDp = screenWidthDp - PAGE_HORIZONTAL_MARGIN_DP * 2
        val userAgreementUrl = AuthLoginManager.requireUserAgreementUrl()
        val privacyPolicyUrl = AuthLoginManager.requirePrivacyPolicyUrl()
        /**
         * The third PrivacyBean argument is empty for the first item and the localized "and" text
         * for the second; the same list also feeds the WeChat privacy dialog.
         */
        val agreementItems = listOf(
            PrivacyBean(
                activity.getString(R.string.auth_login_user_agreement_name),
                userAgreementUrl,
                ""
            ),
            PrivacyBean(
                activity.getString(R.string.auth_login_privacy_policy_name),
                privacyPolicyUrl,
                activity.getString(R.string.auth_login_privacy_and)
            ),
        )
        /**
         * Inflated without a parent, so match-parent layout params are set by hand before the SDK
         * adds it as a bottom view.
         */
        val backgroundView = activity.layoutInflater.inflate(
            if (authPageContent.isBinding) R.layout.auth_jverify_background
            else R.layout.auth_jverify_login_background,
            null,
            false,
        ).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
        }
        /**
         * Only a container for the views detached below; it is never itself handed to the SDK.
         */
        val customContent = activity.layoutInflater.inflate(
            if (authPageContent.isBinding) R.layout.auth_jverify_custom_content
            else R.layout.auth_jverify_login_content,
            null,
            false,
        ) as ViewGroup
        /**
         * Optional: when the layout has no register tip view, nothing is added for it.
         */
        val registerAgreementTipView =
            customContent.findViewById<TextView>(R.id.auth_jverify_register_tip)
                ?.detachForJVerify()
        /**
         * Both content layouts must contain the SMS view; a missing id throws here and
         * startAuthorization then returns false.
         */
        val smsLoginView = customContent.findViewById<View>(R.id.auth_jverify_sms_login)!!
        /**
         * Binding hands the SMS view itself to the SDK; login instead hands over the other-login
         * view, bottom-centered, and only wires the SMS view's click listener below without
         * detaching it.
         */
        val alternativeLoginView = if (authPageContent.isBinding) {
            smsLoginView.detachForJVerify()
        } else {
            customContent.findViewById<View>(R.id.auth_jverify_other_login)!!
                .detachForJVerify(centerHorizontally = true, alignBottom = true)
        }
        val wechatLoginView = if (onUseWechatLogin != null) {
            customContent.findViewById<View>(R.id.auth_jverify_wechat_login)!!.detachForJVerify()
        } else {
            null
        }
        /**
         * A zero-size view handed to the SDK as its loading view. The builder chain that follows
         * sets defaults and disables the SDK's own privacy check dialog; its login action listener
         * shows showPrivacyAgreementDialog with the SDK's agreement list and continues login
         * through loginCallback.login only when the user accepts.
         */
        val hiddenLoadingView = View(activity).apply {
            layoutParams = RelativeLayout.LayoutParams(0, 0)
        }
        val builder = JVerifyUIConfig.Builder()
            .setStatusBarTransparent(true)
            .setStatusBarDarkMode(true)
            .setNavTransparent(true)
            .setNavText(authPageContent.navTitle)
            .setNavTextColor(Color.BLACK)
            .setNavTextSize(NAV_TEXT_SIZE_SP)
            .setNavReturnImgPath(AUTH_BACK_DRAWABLE_NAME)
            .setNavReturnBtnWidth(NAV_BACK_SIZE_DP)
            .setNavReturnBtnHeight(NAV_BACK_SIZE_DP)
            .setNavReturnBtnOffsetX(PAGE_HORIZONTAL_MARGIN_DP)
            .setLogoImgPath(APP_BRAND_LOGO_DRAWABLE_NAME)
            .setLogoWidth(LOGO_SIZE_DP)
            .setLogoHeight(LOGO_SIZE_DP)
            .setLogoOffsetY(LOGO_OFFSET_Y_DP)
            .setNumberColor(Color.BLACK)
            .setNumberSize(NUMBER_TEXT_SIZE_SP)
            .setNumFieldOffsetY(NUMBER_OFFSET_Y_DP)
            .setLogBtnText(authPageContent.primaryActionText)
            .setLogBtnOffsetY(LOGIN_BUTTON_OFFSET_Y_DP)
            .setLogBtnWidth(loginButtonWidthDp)
            .setLogBtnHeight(LOGIN_BUTTON_HEIGHT_DP)
            .setLogBtnTextSize(LOGIN_BUTTON_TEXT_SIZE_SP)
            .setLogBtnTextColor(Color.WHITE)
            .setLogBtnImgPath(COMMON_PRIMARY_BUTTON_DRAWABLE_NAME)
            .setLoadingView(hiddenLoadingView, null)
            .setSloganHidden(true)
            .setPrivacyState(authPageContent.privacyAccepted)
            .enablePrivacyCheckDialog(false)
            .setLoginActionListener { _, eventActivity, privacyBeans, loginCallback ->
                showPrivacyAgreementDialog(
                    activity = eventActivity,
                    agreements = privacyBeans ?: emptyList(),
                    dialogShowing = agreementDialogShowing,
                    onAccepted = loginCallback::login,
                )
            }
            .setPrivacyText(activity.getString(R.string.auth_login_privacy_prefix), "")
            .setPrivacyNameAndUrlBeanList(agreementItems.toMutableList())
            .setPrivacyWithBookTitleMark(true)
            .setAppPrivacyColor(PRIVACY_TEXT_COLOR, PRIVACY_LINK_COLOR)
            .setPrivacyTextSize(PRIVACY_TEXT_SIZE_SP)
            .setPrivacyTextCenterGravity(false)
            .setPrivacyMarginL(PAGE_HORIZONTAL_MARGIN_DP)
            .setPrivacyMarginR(PAGE_HORIZONTAL_MARGIN_DP)
            .setPrivacyMarginB(PRIVACY_BOTTOM_OFFSET_DP)
            .setPrivacyCheckboxSize(PRIVACY_CHECKBOX_SIZE_DP)
            .setPrivacyCheckboxInCenter(true)
            .setPrivacyCheckboxMargin(
                0,
                0,
                PRIVACY_CHECKBOX_END_MARGIN_DP,
                0,
            )
            .setCheckedImgPath(AUTH_PRIVACY_CHECKED_DRAWABLE_NAME)
            .setUncheckedImgPath(AUTH_PRIVACY_UNCHECKED_DRAWABLE_NAME)
            .setPrivacyNavColor(Color.WHITE)
            .setPrivacyNavTitleTextColor(WEB_TOOLBAR_TITLE_COLOR)
            .setPrivacyNavTitleTextSize(WEB_TOOLBAR_TITLE_SIZE_SP)
            .setPrivacyNavTitleTextBold(false)
            .setPrivacyNavReturnBtnPath(WEB_BACK_DRAWABLE_NAME)
            .setPrivacyStatusBarColorWithNav(true)
            .setPrivacyStatusBarDarkMode(true)
            .setPrivacyStatusBarTransparent(true)
            .setPrivacyStatusBarHidden(false)
            .setPrivacyVirtualButtonColor(Color.WHITE)
            .setPrivacyVirtualButtonTransparent(false)
            .setIsPrivacyViewDarkMode(false)
            .setOpenPrivacyInBrowser(false)
            .addBottomView(backgroundView, null)
        /**
         * Added without a click callback, so the tip is display-only on the page.
         */
        registerAgreementTipView?.let { builder.addCustomView(it, false, null) }
        if (authPageContent.isBinding) {
            // In binding mode clicks come through the SDK custom-view callback, which supplies the
            // context used to resolve the Activity.
            builder.addCustomView(alternativeLoginView, false) { jVerifyContext, clickedView ->
                onUseAlternative(resolveJVerifyActivity(jVerifyContext, clickedView))
            }
        } else {
            // In login mode the SMS view gets an ordinary click listener and resolves the Activity
            // from the clicked view's own context.
            smsLoginView.setOnClickListener { clickedView ->
                onUseAlternative(
                    resolveJVerifyActivity(
                        callbackContext = clickedView.context,
                        clickedView = clickedView,
                    )
                )
            }
            builder.addCustomView(alternativeLoginView, false, null)
        }
        /**
         * Both conditions hold only for login with a WeChat callback, since wechatLoginView is
         * non-null exactly when onUseWechatLogin is.
         */
        if (wechatLoginView != null && onUseWechatLogin != null) {
            configureLoginLayout(
                activity = activity,
                builder = builder,
                backgroundView = backgroundView,
                wechatLoginView = wechatLoginView,
                alternativeLoginView = alternativeLoginView,
                primaryActionText = authPageContent.primaryActionText,
            )
            // The close animation is turned off only in this WeChat layout branch.
            builder.setNeedCloseAnim(false)
            builder.addCustomView(wechatLoginView, false) { jVerifyContext, clickedView ->
                val authActivity = resolveJVerifyActivity(jVerifyContext, clickedView)
                when {
                    authActivity == null -> {
                        Quill.w(TAG) {
                            "Wechat login falls back to SMS host: authorization Activity unavailable."
                        }
                        onUseAlternative(null)
                    }

                    // Reads the privacy checkbox on the live page; when it is checked WeChat login
                    // starts at once, with no dialog.
                    authActivity.isJVerifyPrivacyAccepted() -> {
                        onUseWechatLogin(authActivity)
                    }

                    else -> {
                        // Uses the local agreement list here, because this click callback is not
                        // given the SDK's list; accepting starts WeChat login on the same
                        // Activity.
                        showPrivacyAgreementDialog(
                            activity = authActivity,
                            agreements = agreementItems,
                            dialogShowing = agreementDialogShowing,
                            onAccepted = { onUseWechatLogin(authActivity) },
                        )
                    }
                }
            }
        }
        /**
         * Replaces the SDK's global UI config, which is why startAuthorization calls this right
         * before loginAuth.
         */
        JVerificationInterface.setCustomUIWithConfig(builder.build())
    }

    /**
     * Moves the number, buttons and privacy block to fit the usable height, all in the code's "pt"
     * units. Example at density 3: 2400 px window, 120 px top and 72 px bottom insets gives (2400
     * - 192) / 3 - 49 = 687; with phoneHeight 39, phoneExtra = ceil(685 - 687) = -2, clamped to 0,
     * so the number sits at 279.
     */
    private fun configureLoginLayout(
        activity: Activity,
        builder: JVerifyUIConfig.Builder,
        backgroundView: View,
        wechatLoginView: View,
        alternativeLoginView: View,
        primaryActionText: String,
    ) {
        val density = activity.resources.displayMetrics.density
        // Insets may be unavailable before the window is attached; each inset then falls back to
        // 0.
        val rootInsets = ViewCompat.getRootWindowInsets(activity.window.decorView)
        val topSafeInsetPx = rootInsets?.getInsets(
            WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout(),
        )?.top ?: 0
        val bottomSafeInsetPx = rootInsets?.getInsets(
            WindowInsetsCompat.Type.navigationBars(),
        )?.bottom ?: 0
        // The decor view height is 0 before the first layout, so the full display height is used
        // instead.
        val contentHeightPx = activity.window.decorView.height
            .takeIf { it > 0 }
            ?: activity.resources.displayMetrics.heightPixels
        // Usable height after removing both insets, converted to pt, minus a fixed 49.
        val contentHeightPt =
            (contentHeightPx - topSafeInsetPx - bottomSafeInsetPx) / density - 49f

        // Scales with the font: fontScale 1.3 gives ceil(50.7) = 51, and scales below 1 still keep
        // 39.
        val phoneHeight = ceil(39.0 * activity.resources.configuration.fontScale)
            .toInt()
            .coerceAtLeast(39)

        // 可用高度不足时，号码、按钮与协议区整体上移，最多上移 136pt。
        val phoneExtra = ceil(phoneHeight + 646 - contentHeightPt)
            .toInt()
            .coerceIn(0, 136)
        // A 2000 px window with the same insets gives about 553.67 usable, phoneExtra = ceil(685 -
        // 553.67) = 132, so the number moves up to 147 and the logo offset becomes 91 - 64 = 27.
        val phoneNumberY = 279 - phoneExtra
        val phoneNumberBottomY = phoneNumberY + phoneHeight
        // Every later position hangs off the number's bottom: WeChat at +24, login button at +92,
        // privacy block at +168.
        val wechatButtonTopY = phoneNumberBottomY + 24
        val screenWidthDp = (activity.resources.displayMetrics.widthPixels / density).toInt()

        // These calls come after configureAuthPage's defaults on the same builder, so they
        // override them: for example the button becomes screenWidthDp - 56 wide and 52 tall
        // instead of the default width and 58.
        builder
            .setNavReturnBtnOffsetY((topSafeInsetPx / density).roundToInt() + 12)
            .setLogoOffsetY(91 - (phoneExtra / 2).coerceAtMost(64))
            .setNumberColor(activity.getColor(com.brivelix.common.R.color.common_text_dark_high))
            .setNumberSize(28)
            .setNumberFieldHeight(phoneHeight)
            .setNumFieldOffsetY(phoneNumberY)
            .setLogBtnOffsetY(phoneNumberBottomY + 92)
            .setLogBtnWidth(screenWidthDp - 56)
            .setLogBtnHeight(52)
            .setLogBtnTextSize(18)
            .setLogBtnTextColor(activity.getColor(com.brivelix.common.R.color.common_text_dark_high))
            .setLogBtnImgPath("auth_bg_button_one_click")
            .setPrivacyMarginB(-1)
            .setPrivacyTopOffsetY(phoneNumberBottomY + 168)
            .setPrivacyCheckboxSize(20)
            .setPrivacyCheckboxInCenter(false)
            .setVirtualButtonTransparent(true)
            .setVirtualButtonColor(Color.WHITE)
            .setNavBarDarkMode(true)

        // The cast holds because detachForJVerify gave this view RelativeLayout params.
        val wechatParams = wechatLoginView.layoutParams as RelativeLayout.LayoutParams
        // The layout is computed in dp-like units; margins need pixels, so values are multiplied
        // by density.
        wechatParams.topMargin = (wechatButtonTopY * density).roundToInt()
        wechatLoginView.layoutParams = wechatParams

        val alternativeParams = alternativeLoginView.layoutParams as RelativeLayout.LayoutParams
        // Initial margin is 8 dp above the navigation bar inset captured at configuration time.
        alternativeParams.bottomMargin =
            (8f * density).roundToInt() + bottomSafeInsetPx
        alternativeLoginView.layoutParams = alternativeParams
        // On later inset changes the margin uses the larger of the captured and the current
        // navigation inset, plus 8 dp, and passes insets on unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(alternativeLoginView) { view, insets ->
            val params = view.layoutParams as RelativeLayout.LayoutParams
            params.bottomMargin = maxOf(
                bottomSafeInsetPx,
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,
            ) + (8f * density).roundToInt()
            view.layoutParams = params
            insets
        }

        // Reports the WeChat entry to accessibility services as a Button.
        ViewCompat.setAccessibilityDelegate(
            wechatLoginView,
            object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfoCompat,
                ) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    info.className = Button::class.java.name
                }
            },
        )
        // Waits for the page to attach and for the next pre-draw, when the SDK's views exist; if
        // no view with the button text is found, nothing changes.
        backgroundView.doOnAttach { attachedView ->
            attachedView.doOnPreDraw {
                // SDK 生成的登录按钮没有可用的 id，只能按按钮文案在视图树中查找。
                val loginButton = findTextView(attachedView.rootView, primaryActionText)
                    ?: return@doOnPreDraw
                loginButton.typeface = Typeface.DEFAULT_BOLD
                // Raises the other-login view above its siblings so views added after it do not
                // cover it.
                alternativeLoginView.bringToFront()
            }
        }
    }

    /**
     * Depth-first, pre-order search returning the first TextView whose text equals text exactly;
     * null when none matches or the root is neither a match nor a ViewGroup.
     */
    internal fun findTextView(view: View, text: String): TextView? {
        if (view is TextView && view.text.toString() == text) return view
        val group = view as? ViewGroup ?: return null
        repeat(group.childCount) { index ->
            val found = findTextView(group.getChildAt(index), text)
            if (found != null) return found
        }
        return null
    }

    /**
     * Shows the agreement dialog at most once at a time per page; dialogShowing is reset when the
     * dialog is dismissed or fails to show, so a later tap can open it again.
     */
    private fun showPrivacyAgreementDialog(
        activity: Activity,
        agreements: List<PrivacyBean>,
        dialogShowing: AtomicBoolean,
        onAccepted: () -> Unit,
    ) {
        // A second tap while the dialog is up returns here and does nothing.
        if (!dialogShowing.compareAndSet(false, true)) return
        val titleSize = activity.resources.getDimensionPixelSize(
            R.dimen.auth_text_size_agreement_dialog_title
        )
        val contentSize = activity.resources.getDimensionPixelSize(
            com.brivelix.common.R.dimen.common_text_size_normal
        )
        val dialog = CommonActionDialog.Builder(activity)
            .setTitle(
                activity.getString(R.string.auth_login_agreement_dialog_title).absoluteSize(titleSize).color(
                    activity.getColor(com.brivelix.common.R.color.common_text_dark_high),
                ),
            )
            .setContent(buildPrivacyAgreementText(activity, agreements))
            .setNegativeButtonText(
                activity.getString(R.string.auth_login_agreement_dialog_negative).absoluteSize(contentSize)
            )
            .setPositiveButtonText(
                activity.getString(R.string.auth_login_agreement_dialog_positive).absoluteSize(contentSize)
            )
            // 取消按钮占比约 44%。
            .setActionButtonEccentricity(PRIVACY_DIALOG_NEGATIVE_BUTTON_RATIO)
            .setOnNegativeClickListener { negativeDialog, _ ->
                negativeDialog.dismiss()
            }
            .setOnPositiveClickListener { positiveDialog, _ ->
                positiveDialog.dismiss()
                // Runs after dismiss, so the dismiss listener has already freed dialogShowing
                // before login continues.
                onAccepted()
            }
            .build()

        dialog.setOnDismissListener {
            dialogShowing.set(false)
        }
        // A failed show never triggers the dismiss listener, so the flag is cleared here instead.
        runCatching { dialog.show() }
            .onFailure { error ->
                dialogShowing.set(false)
                Quill.w(TAG, error) { "Show privacy agreement dialog failed." }
            }
    }

    /**
     * Builds the clickable dialog text: prefix, then agreements in the order user agreement,
     * privacy policy, others (stable within each group). With two items the result is prefix,
     * marked user agreement, "and" separator, marked privacy policy; each marked name opens its
     * URL.
     */
    private fun buildPrivacyAgreementText(
        activity: Activity,
        agreements: List<PrivacyBean>,
    ): CharSequence {
        val orderedAgreements = agreements.sortedBy { it.agreementOrder() }
        val contentSize = activity.resources.getDimensionPixelSize(
            com.brivelix.common.R.dimen.common_text_size_normal
        )
        val secondaryTextColor = activity.getColor(
            com.brivelix.common.R.color.common_text_dark_content
        )
        val importantTextColor = activity.getColor(
            com.brivelix.common.R.color.common_text_dark_high
        )
        val linkColor = activity.getColor(com.brivelix.common.R.color.common_text_link)
        return buildSpannedString {
            append(
                activity.getString(R.string.auth_login_agreement_dialog_prefix)
                    .absoluteSize(contentSize)
                    .color(secondaryTextColor),
            )
            orderedAgreements.forEachIndexed { index, agreement ->
                if (index > 0) {
                    // Only the second item gets the "and" separator; the third and later ones use
                    // AGREEMENT_SEPARATOR in the darker color.
                    val separator = if (index == 1) {
                        AGREEMENT_AND_SEPARATOR
                    } else {
                        AGREEMENT_SEPARATOR
                    }
                    val separatorColor = if (index == 1) {
                        secondaryTextColor
                    } else {
                        importantTextColor
                    }
                    append(separator.absoluteSize(contentSize).color(separatorColor))
                }
                append(
                    "$AGREEMENT_START_MARK${agreement.name}$AGREEMENT_END_MARK"
                        .absoluteSize(contentSize)
                        .color(linkColor)
                        .onClick {
                            openAgreement(activity, agreement)
                        },
                )
            }
        }
    }

    /**
     * Sort key from comparing the URL with the configured URLs: 0 for the user agreement, 1 for
     * the privacy policy, 2 for anything else.
     */
    private fun PrivacyBean.agreementOrder(): Int {
        return when (url) {
            AuthLoginManager.requireUserAgreementUrl() -> 0
            AuthLoginManager.requirePrivacyPolicyUrl() -> 1
            else -> 2
        }
    }

    /**
     * Opens the agreement in the app's web page with the agreement name as the title.
     */
    private fun openAgreement(activity: Activity, agreement: PrivacyBean) {
        BrivelixWebActivity.enter(
            context = activity,
            url = agreement.url,
            title = agreement.name,
            fullscreen = false,
            invertStatusBarIcons = false,
            transition = false,
        )
    }

    /**
     * Removes the view from its inflated parent so the SDK can add it elsewhere, copying width,
     * height and all margins into new RelativeLayout params with the optional rules. The cast
     * requires MarginLayoutParams and throws otherwise.
     */
    private fun <T : View> T.detachForJVerify(
        centerHorizontally: Boolean = false,
        alignBottom: Boolean = false,
    ): T {
        val sourceParams = layoutParams as ViewGroup.MarginLayoutParams
        (parent as? ViewGroup)?.removeView(this)
        layoutParams = RelativeLayout.LayoutParams(
            sourceParams.width,
            sourceParams.height,
        ).apply {
            setMargins(
                sourceParams.leftMargin,
                sourceParams.topMargin,
                sourceParams.rightMargin,
                sourceParams.bottomMargin,
            )
            marginStart = sourceParams.marginStart
            marginEnd = sourceParams.marginEnd
            if (centerHorizontally) addRule(RelativeLayout.CENTER_HORIZONTAL)
            if (alignBottom) addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
        return this
    }

    /**
     * 依次取点击视图根视图所属的 Activity、前台 Activity、[callbackContext] 所属的 Activity，
     * 返回第一个未结束且持有窗口焦点的；都不可用时返回 null，由调用方降级处理。
     */
    private fun resolveJVerifyActivity(
        callbackContext: Context,
        clickedView: View,
    ): Activity? {
        // All three candidates are computed before filtering, because listOf evaluates each one.
        val rootContext = clickedView.rootView.context
        return listOf(
            rootContext.findActivity(),
            ActivityLifecycleTracker.topActivity,
            callbackContext.findActivity(),
        ).firstOrNull { activity ->
            activity != null &&
                !activity.isFinishing &&
                !activity.isDestroyed &&
                activity.hasWindowFocus()
        }
    }

    /**
     * Walks the ContextWrapper baseContext chain to the first Activity; the identity-based visited
     * set ends the loop if the chain repeats.
     */
    private fun Context.findActivity(): Activity? {
        var current: Context? = this
        val visited = Collections.newSetFromMap(IdentityHashMap<Context, Boolean>())
        while (current != null && visited.add(current)) {
            if (current is Activity) return current
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }

    /**
     * False when no visible, enabled checkbox is found, so the WeChat entry then shows the dialog.
     */
    private fun Activity.isJVerifyPrivacyAccepted(): Boolean {
        return findJVerifyPrivacyCheckBox()?.isChecked == true
    }

    private fun Activity.findJVerifyPrivacyCheckBox(): CheckBox? {
        return window.decorView.findVisibleCheckBox()
    }

    /**
     * Depth-first search for the first CheckBox that is itself VISIBLE and enabled; only the
     * view's own visibility flag is checked, not its ancestors'.
     */
    private fun View.findVisibleCheckBox(): CheckBox? {
        if (this is CheckBox && visibility == View.VISIBLE && isEnabled) return this
        val group = this as? ViewGroup ?: return null
        repeat(group.childCount) { index ->
            val found = group.getChildAt(index).findVisibleCheckBox()
            if (found != null) return found
        }
        return null
    }

    /**
     * loginAuth 成功时 content 为登录 token，输出时替换为脱敏占位。
     */
    private fun formatSdkMessage(
        step: String,
        code: Int,
        content: Any?,
        operator: Any? = null,
    ): String {
        // Blank content is dropped so no message part is written. A loginAuth success with content
        // becomes "loginAuth code=6000, message=[redacted]", while preLogin with an operator gives
        // "preLogin code=7000, message=..., operator=...".
        var sdkContent = content?.toString()?.takeUnless { it.isBlank() }
        if (step == LOGIN_AUTH_STEP && code == VERIFY_SUCCESS_CODE && sdkContent != null) {
            sdkContent = REDACTED_LOGIN_TOKEN
        }
        // Operator text is included only when non-blank.
        val operatorText = operator?.toString()?.takeUnless { it.isBlank() }
        return buildString {
            append(step)
            append(" code=")
            append(code)
            if (sdkContent != null) {
                append(", message=")
                append(sdkContent)
            }
            if (operatorText != null) {
                append(", operator=")
                append(operatorText)
            }
        }
    }

    /**
     * Every SDK step message is logged at warning level; null or blank messages are skipped.
     */
    private fun logSdkMessage(message: String?) {
        if (message.isNullOrBlank()) return
        Quill.w(TAG) { message }
    }

}
