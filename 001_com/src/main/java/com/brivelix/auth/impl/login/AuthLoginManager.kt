/*
 * Runs one login attempt at a time across three entry routes (one-click authorization, the SMS
 * page and WeChat authorization), plus the mobile-binding step that a WeChat login may require.
 * startLogin claims the loginRequested gate and stores a LoginTransaction in activeTransaction.
 * Every later callback passes that transaction's id, and its work is dropped unless the id still
 * matches and the stage is one the step expects. Stages advance only through compare-and-set
 * blocks under transactionLock, so two racing paths cannot both act on the same stage. Activity
 * work runs in loginScope on the main thread, while server calls run as async jobs in
 * centerLoginScope on IO. completeTransaction ends a transaction: it clears the active
 * transaction, cancels any page-await job, removes the pending bind session and reopens the gate.
 */
package com.brivelix.auth.impl.login

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.auth.api.model.AuthLoginLaunchResult
import com.brivelix.auth.impl.R
import com.brivelix.auth.impl.model.domain.AuthErrorCode
import com.brivelix.auth.impl.model.domain.AuthPendingBindMobileContext
import com.brivelix.auth.impl.model.oneclick.AuthOneClickAvailability
import com.brivelix.auth.impl.model.oneclick.AuthOneClickBindResult
import com.brivelix.auth.impl.model.oneclick.AuthOneClickLoginResult
import com.brivelix.auth.impl.model.oneclick.AuthOneClickUnavailableReason
import com.brivelix.auth.impl.oneclick.JVerifyOneClickProvider
import com.brivelix.auth.impl.repository.AuthRepository
import com.brivelix.auth.impl.session.AuthPendingBindMobileStore
import com.brivelix.auth.impl.ui.activity.AuthBindMobileActivity
import com.brivelix.auth.impl.ui.activity.AuthSmsLoginActivity
import com.brivelix.auth.impl.usecase.AuthWechatLoginUseCase
import com.brivelix.kit.activity.ActivityLifecycleTracker
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.IdentityHashMap
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coordinates the one-click, SMS and WeChat login flows.
 */
object AuthLoginManager {
    private const val TAG = "AuthLoginManager"

    /**
     * The one-click binding page awaiter matches Activity class names against this same string,
     * but writes it there as an inline literal.
     */
    private const val JVERIFY_AUTH_ACTIVITY_CLASS_NAME = "cn.jiguang.verifysdk.CtLoginActivity"

    /**
     * SupervisorJob keeps the scope usable after a prefetch coroutine fails. The scope is never
     * cancelled, so launched work outlives the Activity that asked for it, which is why prefetch
     * passes only the application context.
     */
    private val prefetchScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * With Main.immediate, a launch made from the main thread starts running at once instead of
     * waiting for a later main-loop turn, so UI steps after an SDK or Activity callback happen in
     * the same frame.
     */
    private val loginScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Server requests are started here with async. The Deferred is a child of this scope, not of
     * the awaiting coroutine, so cancelling the waiter only stops the wait and leaves the request
     * running. A failed request is stored in the Deferred and rethrown by await, and the
     * SupervisorJob keeps the scope alive.
     */
    private val centerLoginScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Process-wide guard for startLogin. Only startLogin's no-Activity exit and
     * completeTransaction set it back to false. A transaction that is never completed therefore
     * makes every later startLogin return AlreadyInProgress.
     */
    private val loginRequested = AtomicBoolean(false)

    /**
     * Stages of one transaction. transition moves a transaction only from an expected set, so each
     * step also checks that no other path has already acted. For example, one-click login runs
     * STARTING, ONE_CLICK_LOGIN, CLOSING_ONE_CLICK, SMS_LOGIN, and a WeChat login that needs
     * binding continues REQUESTING_WECHAT_LOGIN, BINDING_STARTING, ONE_CLICK_BINDING,
     * REQUESTING_ONE_CLICK_BINDING.
     */
    internal enum class LoginStage {
        STARTING,
        ONE_CLICK_LOGIN,
        CLOSING_ONE_CLICK,
        REQUESTING_ONE_CLICK_LOGIN,
        SMS_LOGIN,
        STARTING_WECHAT,
        AUTHORIZING_WECHAT,
        REQUESTING_WECHAT_LOGIN,
        BINDING_STARTING,
        ONE_CLICK_BINDING,
        CLOSING_ONE_CLICK_BINDING,
        REQUESTING_ONE_CLICK_BINDING,
        SMS_BINDING,
        RESTARTING,
    }

    /**
     * Volatile so a value written by configureAgreementUrls is seen by requireUserAgreementUrl on
     * any thread. It stays null until configured.
     */
    @Volatile
    private var configuredUserAgreementUrl: String? = null

    @Volatile
    private var configuredPrivacyPolicyUrl: String? = null

    /**
     * Becomes true only in prefetch and nothing here resets it. It gates canStartLoginImmediately
     * and is passed to the one-click availability check.
     */
    private val privacyAccepted = AtomicBoolean(false)

    /**
     * Volatile for the plain reads. Every replacement and every check-then-update happens inside
     * transactionLock. At most one transaction is held, and startLogin overwrites the previous
     * one.
     */
    @Volatile
    internal var activeTransaction: LoginTransaction? = null

    /**
     * Guards activeTransaction and the mutable fields of LoginTransaction. Kotlin forbids
     * suspension inside synchronized blocks, so every lock here is held only for short field
     * updates, and the resulting side effects run after release.
     */
    internal val transactionLock = Any()

    // Builds the message only when a writer accepts the level; a failing message supplier is reported instead.
    private inline fun log(
        level: QuillLevel,
        throwable: Throwable? = null,
        message: () -> String,
    ) {
        // Writers are selected before the message lambda runs, so a disabled level costs no string
        // building.
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) return
        val text = try {
            message()
        } catch (e: Throwable) {
            // The supplier's exception is published in place of the text, together with the
            // caller's throwable, and nothing else is logged for this call.
            Quill.publish(
                writers,
                level,
                TAG,
                Quill.preserveOriginalThrowable(e, throwable),
                Quill.messageSupplierFailureMessage(throwable),
            )
            return
        }
        Quill.publish(writers, level, TAG, throwable, text)
    }

    /**
     * Blank URLs are only reported, never rejected. Both values are stored anyway, so require*
     * returns them later unchanged.
     */
    fun configureAgreementUrls(
        userAgreementUrl: String,
        privacyPolicyUrl: String,
    ) {
        if (userAgreementUrl.isBlank() || privacyPolicyUrl.isBlank()) {
            log(QuillLevel.WARN) {
                "Agreement URL configuration contains blank value. userAgreementBlank=" +
                    userAgreementUrl.isBlank() + ", privacyPolicyBlank=" + privacyPolicyUrl.isBlank()
            }
        }
        configuredUserAgreementUrl = userAgreementUrl
        configuredPrivacyPolicyUrl = privacyPolicyUrl
    }

    /**
     * Calling prefetch is the only thing that marks privacy as accepted. The one-click
     * availability prefetch runs fire-and-forget on the Default dispatcher and holds only the
     * application context.
     */
    fun prefetch(context: Context) {
        val appContext = context.applicationContext
        // Set before the launch, so a canStartLoginImmediately call made right after prefetch
        // returns already sees the flag.
        privacyAccepted.set(true)
        prefetchScope.launch {
            prefetchOneClickAvailability(appContext)
        }
    }

    /**
     * error() throws IllegalStateException when configureAgreementUrls has never been called. A
     * configured blank value is returned as is.
     */
    internal fun requireUserAgreementUrl(): String {
        return configuredUserAgreementUrl
            ?: error("User agreement URL is not configured.")
    }

    internal fun requirePrivacyPolicyUrl(): String {
        return configuredPrivacyPolicyUrl
            ?: error("Privacy policy URL is not configured.")
    }

    /**
     * Returns false until prefetch has run, whatever the one-click provider would report.
     */
    fun canStartLoginImmediately(context: Context): Boolean {
        if (!privacyAccepted.get()) return false
        return JVerifyOneClickProvider.canStartLoginImmediately(context)
    }

    /**
     * Starts a transaction and opens the first login page. If no page was started, or the attempt
     * threw, the transaction is completed here. The two started results leave it open for the
     * later page callbacks to finish.
     */
    suspend fun startLogin(context: Context): AuthLoginLaunchResult {
        // Only the caller that flips the gate from false to true goes on. A concurrent second call
        // returns AlreadyInProgress without touching activeTransaction.
        if (!loginRequested.compareAndSet(false, true)) {
            log(QuillLevel.INFO) { "Login request already active." }
            return AuthLoginLaunchResult.AlreadyInProgress
        }

        // Activity lifecycle state is read on the main thread: the context's resumed Activity,
        // else the top one (an application context, e.g. after a refused token refresh).
        val hostActivity = withContext(Dispatchers.Main.immediate) { resolveLoginActivity(context) }
        // No transaction was created yet, so the gate is reset directly instead of through
        // completeTransaction.
        if (hostActivity == null) {
            loginRequested.set(false)
            log(QuillLevel.WARN) { "Login request ignored: no usable foreground Activity." }
            return AuthLoginLaunchResult.NoUsableActivity
        }
        // The Activity and Application are held weakly so an open transaction does not keep them
        // alive. The class is held strongly so a recreated instance of the same screen can still
        // be recognised as the original host.
        val transaction = LoginTransaction(
            id = UUID.randomUUID().toString(),
            originActivityRef = WeakReference(hostActivity),
            originActivityClass = hostActivity.javaClass,
            applicationRef = WeakReference(hostActivity.application),
        )
        // Published under the lock. Callbacks for any earlier id stop matching from here on.
        synchronized(transactionLock) {
            activeTransaction = transaction
        }

        return try {
            val result = launchLoginEntry(
                transactionId = transaction.id,
                activity = hostActivity,
            )
            // AlreadyInProgress, Failed and NoUsableActivity all end the transaction, for example
            // when launchLoginEntry finds that the stage already left STARTING.
            if (!result.started) {
                completeTransaction(transaction.id)
            }
            result
        } catch (e: CancellationException) {
            completeTransaction(transaction.id)
            throw e
        } catch (e: Exception) {
            log(QuillLevel.WARN, e) { "Start login page failed." }
            completeTransaction(transaction.id)
            AuthLoginLaunchResult.Failed(e.message)
        }
    }

    internal fun onSmsLoginReady(
        activity: AuthSmsLoginActivity,
        transactionId: String,
    ) {
        // Ignored when transactionId no longer matches the active transaction.
        rememberSmsLoginActivity(transactionId, activity)
    }

    internal fun startWechatLogin(
        activity: AuthSmsLoginActivity,
        transactionId: String,
    ) {
        // Only a transaction at SMS_LOGIN may start WeChat. Moving it to AUTHORIZING_WECHAT inside
        // the lock makes a second tap see the new stage and return false.
        val shouldStart = synchronized(transactionLock) {
            val transaction = activeTransaction
                ?.takeIf { it.id == transactionId }
                ?: return@synchronized false
            if (transaction.stage != LoginStage.SMS_LOGIN) return@synchronized false
            // The reference is refreshed, since the calling page may be a recreated instance of
            // the one recorded earlier.
            transaction.smsLoginActivityRef = WeakReference(activity)
            transaction.agreementAccepted = true
            transaction.stage = LoginStage.AUTHORIZING_WECHAT
            true
        }
        if (!shouldStart) return
        // The launch happens after the lock is released. With Main.immediate it may start running
        // synchronously on the main thread.
        launchWechatLogin(transactionId, activity)
    }

    /**
     * A stale or unknown id reads as not accepted.
     */
    internal fun isAgreementAccepted(transactionId: String): Boolean {
        synchronized(transactionLock) {
            return activeTransaction
                ?.takeIf { it.id == transactionId }
                ?.agreementAccepted == true
        }
    }

    /**
     * completeTransaction returns at once for an id that is no longer active, so a duplicate
     * success or cancel callback does nothing.
     */
    internal fun onSmsLoginSucceeded(transactionId: String) {
        completeTransaction(transactionId)
    }

    internal fun onSmsLoginCancelled(transactionId: String) {
        completeTransaction(transactionId)
    }

    internal fun onBindMobileSucceeded(sessionId: String) {
        // The match uses the session id and the SMS_BINDING stage, not the transaction id. If
        // nothing matches, the method returns before removing the stored bind context, which is
        // unlike cancelBinding.
        val transactionId = synchronized(transactionLock) {
            activeTransaction
                ?.takeIf {
                    it.stage == LoginStage.SMS_BINDING &&
                        it.pendingBindSessionId == sessionId
                }
                ?.id
        } ?: return
        AuthPendingBindMobileStore.remove(sessionId)
        completeTransaction(transactionId)
    }

    /**
     * The stored bind context for sessionId is removed even when no transaction matches. The
     * transaction is completed only when it is still at SMS_BINDING for this session.
     */
    internal fun cancelBinding(sessionId: String) {
        val transactionId = synchronized(transactionLock) {
            activeTransaction
                ?.takeIf {
                    it.stage == LoginStage.SMS_BINDING &&
                        it.pendingBindSessionId == sessionId
                }
                ?.id
        }
        AuthPendingBindMobileStore.remove(sessionId)
        transactionId?.let(::completeTransaction)
    }

    /**
     * Accepts only a transaction at SMS_BINDING for this session. prepareBindingRestart moves it
     * to RESTARTING and drops the pending session, then restartLogin runs later in loginScope with
     * the optional message.
     */
    internal fun restartLoginAfterBinding(
        sessionId: String,
        message: String? = null,
    ) {
        val transactionId = prepareBindingRestart(
            sessionId = sessionId,
            expectedStages = setOf(LoginStage.SMS_BINDING),
        ) ?: return
        launchRestartedLogin(
            transactionId = transactionId,
            message = message,
        )
    }

    private fun launchRestartedLogin(
        transactionId: String,
        message: String?,
    ) {
        // Fire-and-forget: callers return before the restarted login runs.
        loginScope.launch {
            restartLogin(
                transactionId = transactionId,
                message = message,
            )
        }
    }

    /**
     * Claims a binding transaction for restart by session id. The first caller clears
     * pendingBindSessionId and sets RESTARTING, so a second caller with the same session finds no
     * matching stage and gets null. The stored context is removed only after a successful claim.
     */
    private fun prepareBindingRestart(
        sessionId: String,
        expectedStages: Set<LoginStage>,
    ): String? {
        val transactionId = synchronized(transactionLock) {
            activeTransaction
                ?.takeIf {
                    it.stage in expectedStages &&
                        it.pendingBindSessionId == sessionId
                }
                ?.also {
                    it.pendingBindSessionId = null
                    it.stage = LoginStage.RESTARTING
                }
                ?.id
        } ?: return null
        // Removal happens outside the lock and only for the claimed session.
        AuthPendingBindMobileStore.remove(sessionId)
        return transactionId
    }

    /**
     * Chooses the first page. When one-click is not Available, the SMS page opens without any
     * stage change. Otherwise the transaction must be at STARTING or RESTARTING before the
     * one-click request is submitted on the main thread. If the request is not submitted, the SMS
     * page is opened instead.
     */
    internal suspend fun launchLoginEntry(
        transactionId: String,
        activity: Activity,
    ): AuthLoginLaunchResult {
        val availability = checkAvailability(activity)
        if (availability !is AuthOneClickAvailability.Available) {
            Quill.info("AuthLoginManager") {
                "One-click login unavailable, use SMS login. availability=${availability::class.java.simpleName}"
            }
            return openSmsLogin(activity, transactionId)
        }

        // RESTARTING is the stage prepareBindingRestart leaves, so a login restarted after binding
        // can re-enter here. Any other stage, or a replaced transaction, yields AlreadyInProgress.
        if (!transition(transactionId, setOf(LoginStage.STARTING, LoginStage.RESTARTING), LoginStage.ONE_CLICK_LOGIN)) {
            return AuthLoginLaunchResult.AlreadyInProgress
        }
        val submitted = withContext(Dispatchers.Main.immediate) {
            launchLoginEntrySubmitted(activity, transactionId)
        }
        if (submitted) return AuthLoginLaunchResult.OneClickStarted
        Quill.warn("AuthLoginManager") {
            "One-click authorization was not submitted, use SMS login."
        }
        // On this fallback the stage stays at ONE_CLICK_LOGIN.
        return openSmsLogin(activity, transactionId)
    }

    /**
     * Any non-cancellation exception becomes Unavailable with reason SDK_UNAVAILABLE and the
     * exception message, so login and binding fall back to their SMS pages instead of failing.
     */
    private suspend fun checkAvailability(activity: Activity): AuthOneClickAvailability {
        return try {
            JVerifyOneClickProvider.checkAvailability(activity, privacyAccepted.get())
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            Quill.warn("AuthLoginManager", cause) { "Check one-click login availability failed." }
            AuthOneClickAvailability.Unavailable(
                AuthOneClickUnavailableReason.SDK_UNAVAILABLE,
                cause.message,
            )
        }
    }

    internal fun startWechatLoginFromOneClick(
        transactionId: String,
        originActivity: Activity,
        authorizationActivity: Activity,
    ) {
        // Requires ONE_CLICK_LOGIN and moves to STARTING_WECHAT under the lock. Repeated taps on
        // the one-click page then find the new stage and stop here. Agreement is recorded as
        // accepted for the later binding step.
        val ready = synchronized(transactionLock) {
            val transaction = activeTransaction
                ?.takeIf { it.id == transactionId }
                ?.takeIf { it.stage == LoginStage.ONE_CLICK_LOGIN }
                ?: return@synchronized false
            transaction.agreementAccepted = true
            transaction.stage = LoginStage.STARTING_WECHAT
            true
        }
        if (!ready) return
        loginScope.launch {
            wechatLoginFromOneClick(transactionId, originActivity, authorizationActivity)
        }
    }

    internal fun handleOneClickResult(
        transactionId: String,
        activity: Activity,
        authorizationActivity: Activity?,
        result: AuthOneClickLoginResult,
    ) {
        // The result is handled in loginScope, so the caller is not blocked by the main-thread UI
        // work and server calls that follow.
        loginScope.launch {
            handleOneClickResultBody(transactionId, result, activity, authorizationActivity)
        }
    }

    /**
     * Exactly one caller wins the move from ONE_CLICK_LOGIN to CLOSING_ONE_CLICK. If the
     * authorization page is still alive, the SMS page is launched on top of it and the
     * authorization page is closed afterwards. Otherwise the authorization page is closed first
     * and the SMS page opens from the resumed original host.
     */
    internal suspend fun closeOneClickAndOpenSms(transactionId: String, authorizationActivity: Activity?) {
        if (!transition(transactionId, setOf(LoginStage.ONE_CLICK_LOGIN), LoginStage.CLOSING_ONE_CLICK)) return
        // A finishing or destroyed Activity cannot start the next page, so it is treated as
        // absent.
        val sourceActivity = authorizationActivity?.takeUnless { it.isFinishing || it.isDestroyed }
        if (sourceActivity != null) {
            handOffOneClickToSms(transactionId, sourceActivity)
        } else {
            closeOneClickBeforeOpeningSms(transactionId)
        }
    }

    /**
     * Order matters: open the SMS page, wait until it is resumed, then dismiss the authorization
     * page, and only then record SMS_LOGIN. The user always sees one of the two pages. Any failure
     * before the dismiss still closes the authorization page and ends the transaction through
     * closeOneClickBeforeCompleting.
     */
    private suspend fun handOffOneClickToSms(transactionId: String, authorizationActivity: Activity) {
        val result = withContext(Dispatchers.Main.immediate) {
            handOffOneClickToSmsLaunchResult(authorizationActivity, transactionId)
        }
        if (!result.started) {
            val level = QuillLevel.WARN
            val writers = Quill.selectWriters(level, "AuthLoginManager")
            if (writers.isNotEmpty()) Quill.publish(writers, level, "AuthLoginManager", null, "Open SMS login from authorization page failed.")
            closeOneClickBeforeCompleting(transactionId)
            return
        }
        val smsActivity = awaitSmsLoginHostResumed(transactionId)
        if (smsActivity == null) {
            val level = QuillLevel.WARN
            val writers = Quill.selectWriters(level, "AuthLoginManager")
            if (writers.isNotEmpty()) Quill.publish(writers, level, "AuthLoginManager", null, "Open SMS login failed: SMS page did not become ready.")
            closeOneClickBeforeCompleting(transactionId)
            return
        }
        // When the close is not confirmed, the newly opened SMS page is finished and the
        // transaction ends, so two login pages are not left open.
        if (!JVerifyOneClickProvider.dismissAuthorization()) {
            val level = QuillLevel.WARN
            val writers = Quill.selectWriters(level, "AuthLoginManager")
            if (writers.isNotEmpty()) Quill.publish(writers, level, "AuthLoginManager", null, "Open SMS login aborted: one-click close was not confirmed.")
            smsActivity.finishFromCoordinator()
            completeTransaction(transactionId)
            return
        }
        // The transaction may have been completed or replaced during the waits. The SMS page is
        // then finished because no transaction will accept its callbacks.
        if (!transition(transactionId, setOf(LoginStage.CLOSING_ONE_CLICK), LoginStage.SMS_LOGIN)) {
            smsActivity.finishFromCoordinator()
        }
    }

    /**
     * One-click path to WeChat. If the request was never submitted, the authorization page is
     * still open, so the stage returns to ONE_CLICK_LOGIN and the result is shown there. After a
     * submitted request, the original host must resume before any outcome is shown. Success,
     * failure and a bind launch failure complete the transaction, while a successful bind launch
     * keeps it open.
     */
    internal suspend fun performOneClickWechatLogin(
        transactionId: String,
        originActivity: Activity,
        authorizationActivity: Activity,
    ) {
        // Set once the WeChat request has been handed off; sdkClosed tells whether the one-click page closed.
        val wechatRequested = Ref.BooleanRef()
        // Both flags are written once the request is submitted. wechatRequested stays false if it
        // never was.
        val sdkClosed = Ref.BooleanRef()
        // Scene JVERIFY_LOGIN marks this route, unlike the SMS_LOGIN scene used by
        // performWechatLogin.
        val wechatResult = AuthWechatLoginUseCase().requestAuthCode(
            scene = AuthWechatLoginUseCase.Scene.JVERIFY_LOGIN,
            awaitRequestReturn = {
                awaitOneClickHostReturn(transactionId)
            },
            onRequestSubmitted = {
                dismissOneClickAuthorization(wechatRequested, transactionId, sdkClosed)
            },
        )
        if (!wechatRequested.element) {
            transition(transactionId, setOf(LoginStage.STARTING_WECHAT), LoginStage.ONE_CLICK_LOGIN)
            showWechatAuthorizationResult(authorizationActivity, wechatResult)
            return
        }
        // The WeChat request left but the authorization page may still be up, so the error goes to
        // the origin Activity and the transaction is ended.
        if (!sdkClosed.element) {
            val level = QuillLevel.WARN
            val writers = Quill.selectWriters(level, "AuthLoginManager")
            if (writers.isNotEmpty()) Quill.publish(writers, level, "AuthLoginManager", null, "Wechat request was submitted, but one-click close was not confirmed.")
            AuthLoginUiController(originActivity).showCenterLoginError(null)
            completeTransaction(transactionId)
            return
        }
        // Returns without further work if the transaction was completed or replaced during the
        // request.
        val transaction = currentTransaction(transactionId) ?: return
        val hostActivity = awaitLoginHostResumed(transaction)
        if (hostActivity == null) {
            val level = QuillLevel.WARN
            val writers = Quill.selectWriters(level, "AuthLoginManager")
            if (writers.isNotEmpty()) Quill.publish(writers, level, "AuthLoginManager", null, "Wechat login result ignored: original host did not resume.")
            completeTransaction(transactionId)
            return
        }
        // No SMS page exists on this route, so a cancelled or failed authorization ends the whole
        // transaction instead of returning to a retryable stage.
        if (wechatResult !is AuthWechatLoginUseCase.Result.Success) {
            showWechatAuthorizationResult(hostActivity, wechatResult)
            completeTransaction(transactionId)
            return
        }
        // Goes on only from AUTHORIZING_WECHAT. Otherwise it returns without completing, leaving
        // the transaction to whichever path moved it.
        if (!transition(transactionId, setOf(LoginStage.AUTHORIZING_WECHAT), LoginStage.REQUESTING_WECHAT_LOGIN)) return

        when (val result = loginWechatCenter(hostActivity, wechatResult.code)) {
            WechatCenterLoginResult.LoggedIn -> {
                AuthLoginUiController(hostActivity).showLoginMessage(
                    hostActivity.getString(R.string.auth_sms_login_success),
                    UiMessageTone.SUCCESS,
                )
                completeTransaction(transactionId)
            }
            is WechatCenterLoginResult.Failed -> {
                val controller = AuthLoginUiController(hostActivity)
                if (AuthErrorCode.requiresHighImportanceMessage(result.code)) {
                    controller.showHighImportanceCenterLoginError(result.message)
                } else {
                    controller.showCenterLoginError(result.message)
                }
                completeTransaction(transactionId)
            }
            is WechatCenterLoginResult.NeedBindMobile -> {
                AuthLoginUiController(hostActivity).showLoginMessage(
                    hostActivity.getString(R.string.auth_bind_mobile_required),
                    UiMessageTone.INFO,
                )
                // openBindMobile has already removed the stored code and restored
                // REQUESTING_WECHAT_LOGIN when it fails, so this only reports and ends the
                // transaction.
                if (!openBindMobile(transactionId, hostActivity, result.wechatCode)) {
                    AuthLoginUiController(hostActivity).showCenterLoginError(null)
                    completeTransaction(transactionId)
                }
            }
        }
    }

    private fun launchWechatLogin(
        transactionId: String,
        activity: AuthSmsLoginActivity,
    ) {
        // Fire-and-forget from a click handler. runWechatLogin continues on the main dispatcher.
        loginScope.launch {
            runWechatLogin(transactionId, activity)
        }
    }

    internal fun transitionWechatRequestBackToSms(transactionId: String) {
        // Used by the SMS page to leave either WeChat stage. The Boolean is ignored, so a stale id
        // or another stage does nothing.
        transition(
            transactionId,
            setOf(LoginStage.AUTHORIZING_WECHAT, LoginStage.REQUESTING_WECHAT_LOGIN),
            LoginStage.SMS_LOGIN,
        )
    }

    /**
     * Used when the authorization page is already gone: dismissal must be confirmed, then the
     * original host must resume, and the SMS page is started from it. Only a successful start
     * moves CLOSING_ONE_CLICK to SMS_LOGIN. Any failure completes the transaction.
     */
    private suspend fun closeOneClickBeforeOpeningSms(transactionId: String) {
        val dismissed = JVerifyOneClickProvider.dismissAuthorization()
        if (!dismissed) {
            val writers = Quill.selectWriters(QuillLevel.WARN, "AuthLoginManager")
            if (writers.isNotEmpty()) {
                Quill.publish(
                    writers,
                    QuillLevel.WARN,
                    "AuthLoginManager",
                    null,
                    "Open SMS login aborted: one-click close was not confirmed.",
                )
            }
            completeTransaction(transactionId)
            return
        }
        val transaction = currentTransaction(transactionId) ?: return
        val resumedHost = awaitLoginHostResumed(transaction)
        if (resumedHost == null) {
            val writers = Quill.selectWriters(QuillLevel.WARN, "AuthLoginManager")
            if (writers.isNotEmpty()) {
                Quill.publish(
                    writers,
                    QuillLevel.WARN,
                    "AuthLoginManager",
                    null,
                    "Open SMS login failed: host did not resume after one-click close.",
                )
            }
            completeTransaction(transactionId)
            return
        }
        // Calls the private Activity extension below, which switches to the main thread before
        // startActivity.
        val launchResult = resumedHost.openSmsLogin(transactionId)
        if (!launchResult.started) {
            completeTransaction(transactionId)
        } else {
            transition(transactionId, setOf(LoginStage.CLOSING_ONE_CLICK), LoginStage.SMS_LOGIN)
        }
    }

    /**
     * Ends the transaction even when the dismissal is not confirmed. The failure is only logged.
     */
    private suspend fun closeOneClickBeforeCompleting(transactionId: String) {
        val dismissed = JVerifyOneClickProvider.dismissAuthorization()
        if (!dismissed) {
            val writers = Quill.selectWriters(QuillLevel.WARN, "AuthLoginManager")
            if (writers.isNotEmpty()) {
                Quill.publish(
                    writers,
                    QuillLevel.WARN,
                    "AuthLoginManager",
                    null,
                    "One-click close was not confirmed after SMS launch failure.",
                )
            }
        }
        completeTransaction(transactionId)
    }

    /**
     * Extension form used after suspension points, which may resume off the main thread. It moves
     * the start onto the main dispatcher.
     */
    private suspend fun Activity.openSmsLogin(
        transactionId: String,
    ): AuthLoginLaunchResult = withContext(Dispatchers.Main.immediate) {
        startSmsLoginActivity(this@openSmsLogin, transactionId)
    }

    /**
     * Puts the transaction id in the intent so the SMS page can report back. Any Throwable from
     * startActivity becomes Failed with its message. The transaction is left as it is, so each
     * caller decides whether to complete it.
     */
    internal fun startSmsLoginActivity(
        activity: Activity,
        transactionId: String,
    ): AuthLoginLaunchResult = try {
        activity.startActivity(
            AuthSmsLoginActivity.createIntent(
                context = activity,
                transactionId = transactionId,
            ),
        )
        AuthLoginLaunchResult.SmsLoginStarted
    } catch (throwable: Throwable) {
        val writers = Quill.selectWriters(QuillLevel.WARN, "AuthLoginManager")
        if (writers.isNotEmpty()) {
            Quill.publish(
                writers,
                QuillLevel.WARN,
                "AuthLoginManager",
                throwable,
                "Start SMS login page failed.",
            )
        }
        AuthLoginLaunchResult.Failed(throwable.message)
    }

    /**
     * SMS page route to WeChat. Every failure returns the stage to SMS_LOGIN so the page stays
     * usable for another try. Only a completed login or a bind launch moves the flow on.
     */
    internal suspend fun performWechatLogin(
        transactionId: String,
        activity: AuthSmsLoginActivity,
    ) {
        // The third argument is a transition from SMS_LOGIN to AUTHORIZING_WECHAT. When the stage
        // is already AUTHORIZING_WECHAT it returns false and changes nothing.
        val result = AuthWechatLoginUseCase().requestAuthCode(
            AuthWechatLoginUseCase.Scene.SMS_LOGIN,
            { awaitWechatHostReturn(transactionId, activity) },
            { transition(transactionId, setOf(LoginStage.SMS_LOGIN), LoginStage.AUTHORIZING_WECHAT) },
        )

        if (result !is AuthWechatLoginUseCase.Result.Success) {
            transition(transactionId, setOf(LoginStage.AUTHORIZING_WECHAT), LoginStage.SMS_LOGIN)
            showWechatAuthorizationResult(activity, result)
            return
        }
        // A failed transition means the transaction ended or moved while waiting for WeChat. The
        // center login is then skipped.
        if (!transition(
                transactionId,
                setOf(LoginStage.AUTHORIZING_WECHAT),
                LoginStage.REQUESTING_WECHAT_LOGIN,
            )
        ) {
            return
        }

        when (val loginResult = loginWechatCenter(activity, result.code)) {
            WechatCenterLoginResult.LoggedIn -> {
                AuthLoginUiController(activity).showLoginMessage(
                    message = activity.getString(R.string.auth_sms_login_success),
                    tone = UiMessageTone.SUCCESS,
                )
                completeTransaction(transactionId)
                // Completing before finishing the page means any callback from that page carrying
                // this id, such as onSmsLoginCancelled, finds no active match and returns.
                activity.finishFromCoordinator()
            }

            is WechatCenterLoginResult.NeedBindMobile -> {
                AuthLoginUiController(activity).showLoginMessage(
                    message = activity.getString(R.string.auth_bind_mobile_required),
                    tone = UiMessageTone.INFO,
                )
                val opened = openBindMobile(
                    transactionId = transactionId,
                    activity = activity,
                    wechatCode = loginResult.wechatCode,
                )
                if (!opened) {
                    // openBindMobile restores REQUESTING_WECHAT_LOGIN on a failed launch, which
                    // this moves back to SMS_LOGIN.
                    transition(transactionId, setOf(LoginStage.REQUESTING_WECHAT_LOGIN), LoginStage.SMS_LOGIN)
                    AuthLoginUiController(activity).showCenterLoginError(null)
                }
            }

            is WechatCenterLoginResult.Failed -> {
                // The stage returns to SMS_LOGIN before the error shows, so the user can retry
                // from the same page.
                transition(transactionId, setOf(LoginStage.REQUESTING_WECHAT_LOGIN), LoginStage.SMS_LOGIN)
                val controller = AuthLoginUiController(activity)
                if (AuthErrorCode.requiresHighImportanceMessage(loginResult.code)) {
                    controller.showHighImportanceCenterLoginError(loginResult.message)
                } else {
                    controller.showCenterLoginError(loginResult.message)
                }
            }
        }
    }

    private fun showWechatAuthorizationResult(
        activity: Activity,
        result: AuthWechatLoginUseCase.Result,
    ) {
        // Success exits the whole function through return, so nothing is shown for it. Every other
        // result maps to a message and a tone.
        val message = when (result) {
            is AuthWechatLoginUseCase.Result.Success -> return
            AuthWechatLoginUseCase.Result.Cancelled -> {
                activity.getString(R.string.auth_sms_login_wechat_cancelled) to UiMessageTone.INFO
            }

            AuthWechatLoginUseCase.Result.Unavailable -> {
                activity.getString(R.string.auth_sms_login_wechat_unavailable) to UiMessageTone.ERROR
            }

            AuthWechatLoginUseCase.Result.NotInstalled -> {
                activity.getString(R.string.auth_sms_login_wechat_not_installed) to UiMessageTone.WARNING
            }

            AuthWechatLoginUseCase.Result.LaunchFailed -> {
                activity.getString(R.string.auth_sms_login_wechat_launch_failed) to UiMessageTone.ERROR
            }

            is AuthWechatLoginUseCase.Result.AuthFailed -> {
                (
                    result.message
                        ?.takeIf { it.isNotBlank() }
                        ?: activity.getString(R.string.auth_sms_login_wechat_auth_failed)
                    ) to UiMessageTone.ERROR
            }
        }
        AuthLoginUiController(activity).showLoginMessage(
            message = message.first,
            tone = message.second,
        )
    }
    private suspend fun loginWechatCenter(
        activity: Activity,
        code: String,
    ): WechatCenterLoginResult {
        // The request is started before the loading UI appears. It runs on IO in centerLoginScope,
        // so cancelling this caller stops only the wait.
        val resultJob =
            centerLoginScope.async {
                requestWechatCenterLogin(code)
            }
        val controller = AuthLoginUiController(activity)
        try {
            controller.showCenterLoginLoading()
            return resultJob.await()
        } finally {
            controller.dismissCenterLoginLoading()
        }
    }

    internal suspend fun requestWechatCenterLogin(code: String): WechatCenterLoginResult {
        val result = Ref.ObjectRef<WechatCenterLoginResult>()
        // If the collector never writes, Failed with null code and message is returned.
        result.element = WechatCenterLoginResult.Failed(code = null, message = null)
        AuthRepository().loginWithWechatCode(code).collect(WechatCenterLoginCollector(result))
        return result.element
    }

    private suspend fun openBindMobile(
        transactionId: String,
        activity: Activity,
        wechatCode: String,
    ): Boolean {
        // The WeChat code is saved first so it can be claimed by session id. Every exit that does
        // not start binding removes it again.
        val sessionId = AuthPendingBindMobileStore.save(wechatCode)
        // Only a transaction still at REQUESTING_WECHAT_LOGIN is claimed, and it gets the session
        // id and BINDING_STARTING together.
        val started = synchronized(transactionLock) {
            activeTransaction
                ?.takeIf { it.id == transactionId }
                ?.takeIf { it.stage == LoginStage.REQUESTING_WECHAT_LOGIN }
                ?.also {
                    it.pendingBindSessionId = sessionId
                    it.stage = LoginStage.BINDING_STARTING
                } != null
        }
        if (!started) {
            AuthPendingBindMobileStore.remove(sessionId)
            return false
        }
        val bindStarted =
            launchBindMobileEntry(
                transactionId = transactionId,
                activity = activity,
                sessionId = sessionId,
            )
        if (!bindStarted) {
            AuthPendingBindMobileStore.remove(sessionId)
            // Rollback happens only if the session id is still this one, so a restart that already
            // cleared it is not overwritten.
            synchronized(transactionLock) {
                activeTransaction
                    ?.takeIf { it.id == transactionId && it.pendingBindSessionId == sessionId }
                    ?.also {
                        it.pendingBindSessionId = null
                        it.stage = LoginStage.REQUESTING_WECHAT_LOGIN
                    }
            }
        }
        return bindStarted
    }

    // Tries one-click binding first and falls back to SMS binding when it is unavailable or not submitted.
    private suspend fun launchBindMobileEntry(
        transactionId: String,
        activity: Activity,
        sessionId: String,
    ): Boolean {
        // An expired or removed session gives false at once, and the caller then handles cleanup
        // or restart.
        if (AuthPendingBindMobileStore.get(sessionId) == null) return false
        when (val availability = checkAvailability(activity)) {
            is AuthOneClickAvailability.Available -> {
                // A failed move means the transaction ended or moved. The caller treats the false
                // result as a failed launch.
                if (
                    !transition(
                        transactionId = transactionId,
                        expected = setOf(LoginStage.BINDING_STARTING),
                        target = LoginStage.ONE_CLICK_BINDING,
                    )
                ) {
                    return false
                }
                // The agreement flag recorded on this transaction is forwarded to the SDK call,
                // not the global privacyAccepted flag.
                val agreementAccepted =
                    synchronized(transactionLock) {
                        activeTransaction
                            ?.takeIf { it.id == transactionId }
                            ?.agreementAccepted == true
                    }
                // The awaiter is started before the SDK request is submitted, so it is already
                // running when the submission happens.
                val pageAwaitJob = observeOneClickBindingPageLaunch(transactionId, sessionId)
                // Registration also checks stage and session, and cancels any earlier awaiter, so
                // a transaction holds at most one page-await job that completeTransaction can
                // cancel.
                val registered =
                    synchronized(transactionLock) {
                        activeTransaction
                            ?.takeIf { it.id == transactionId }
                            ?.takeIf {
                                it.stage == LoginStage.ONE_CLICK_BINDING &&
                                    it.pendingBindSessionId == sessionId
                            }
                            ?.also {
                                it.oneClickBindingPageAwaitJob?.cancel()
                                it.oneClickBindingPageAwaitJob = pageAwaitJob
                            }
                            ?.let { true }
                            ?: false
                    }
                if (!registered) {
                    pageAwaitJob.cancel()
                    return false
                }
                val submitted =
                    withContext(Dispatchers.Main.immediate) {
                        launchBindMobileEntrySubmitted(
                            activity = activity,
                            privacyAccepted = agreementAccepted,
                            transactionId = transactionId,
                            sessionId = sessionId,
                        )
                    }
                // A submitted request leaves the transaction at ONE_CLICK_BINDING until one of the
                // later binding callbacks acts on it.
                if (submitted) return true

                // An unsubmitted request drops the awaiter and returns to BINDING_STARTING before
                // the SMS binding page opens.
                cancelOneClickBindingPageAwaiter(
                    transactionId = transactionId,
                    sessionId = sessionId,
                )
                transition(
                    transactionId = transactionId,
                    expected = setOf(LoginStage.ONE_CLICK_BINDING),
                    target = LoginStage.BINDING_STARTING,
                )
                val level = QuillLevel.WARN
                val writers = Quill.selectWriters(level, "AuthLoginManager")
                if (writers.isNotEmpty()) {
                    Quill.publish(
                        writers,
                        level,
                        "AuthLoginManager",
                        null,
                        "One-click binding was not submitted, use SMS binding.",
                    )
                }
                return openSmsBinding(transactionId, activity, sessionId)
            }

            else -> {
                val level = QuillLevel.INFO
                val writers = Quill.selectWriters(level, "AuthLoginManager")
                if (writers.isNotEmpty()) {
                    // The message is built inside try, in the same way as log(), so a failure to
                    // build it is published as a supplier failure instead of being thrown.
                    val reason =
                        try {
                            "One-click binding unavailable, use SMS binding. availability=${availability::class.java.simpleName}"
                        } catch (e: Throwable) {
                            Quill.publish(
                                writers,
                                level,
                                "AuthLoginManager",
                                Quill.preserveOriginalThrowable(e, null),
                                Quill.messageSupplierFailureMessage(null),
                            )
                            null
                        }
                    if (reason != null) {
                        Quill.publish(writers, level, "AuthLoginManager", null, reason)
                    }
                }
                return openSmsBinding(transactionId, activity, sessionId)
            }
        }
    }

    private suspend fun openSmsBinding(
        transactionId: String,
        activity: Activity,
        sessionId: String,
    ): Boolean =
        withContext(Dispatchers.Main.immediate) {
            openSmsBindingScreen(
                transactionId = transactionId,
                activity = activity,
                sessionId = sessionId,
            )
        }

    internal fun handleOneClickBindResult(
        transactionId: String,
        sessionId: String,
        result: AuthOneClickBindResult,
    ) {
        // The bind result is handled in loginScope, not on the caller's thread.
        loginScope.launch {
            handleOneClickBindResultBody(transactionId, sessionId, result)
        }
    }

    internal fun cancelOneClickBinding(
        transactionId: String,
        sessionId: String,
    ) {
        // Acts only on the current one-click binding for this session. The return inside the block
        // leaves the whole function, since synchronized is inline. The block's value is the
        // recorded SMS page, which may be null.
        val shouldStop = synchronized(transactionLock) {
            val transaction = activeTransaction ?: return
            val isCurrentBinding = transaction.id == transactionId &&
                transaction.stage == LoginStage.ONE_CLICK_BINDING &&
                transaction.pendingBindSessionId == sessionId
            if (!isCurrentBinding) return
            // CLOSING_ONE_CLICK_BINDING is set before the lock is released, so other binding
            // callbacks for this stage no longer match.
            transaction.stage = LoginStage.CLOSING_ONE_CLICK_BINDING
            transaction.smsLoginActivityRef?.get()
        }
        // Cleanup runs outside the lock: drop the stored code, finish any SMS page, then end the
        // transaction.
        AuthPendingBindMobileStore.remove(sessionId)
        shouldStop?.finishFromCoordinator()
        completeTransaction(transactionId)
    }

    internal suspend fun requestOneClickBinding(
        transactionId: String,
        sessionId: String,
        token: String,
    ) {
        // Only one token is acted on: the move out of ONE_CLICK_BINDING makes a duplicate result
        // for the same stage return here.
        if (
            !transition(
                transactionId = transactionId,
                expected = setOf(LoginStage.ONE_CLICK_BINDING),
                target = LoginStage.REQUESTING_ONE_CLICK_BINDING,
            )
        ) {
            return
        }
        // Waits for the original host or the same transaction's SMS page. If neither comes back,
        // the login restarts without a message.
        val activity = awaitOneClickBindingResultHostResumed(transactionId)
        if (activity == null) {
            val level = QuillLevel.WARN
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(
                    writers,
                    level,
                    TAG,
                    null,
                    "Request one-click binding failed: login host did not resume.",
                )
            }
            restartAfterOneClickBinding(
                transactionId = transactionId,
                sessionId = sessionId,
                expectedStages = setOf(LoginStage.REQUESTING_ONE_CLICK_BINDING),
            )
            return
        }
        // The stored context may have been removed while waiting, for example by cancelBinding.
        // The login then restarts with the expired-session message.
        val pendingContext = AuthPendingBindMobileStore.get(sessionId)
        if (pendingContext == null) {
            restartAfterOneClickBinding(
                transactionId = transactionId,
                sessionId = sessionId,
                expectedStages = setOf(LoginStage.REQUESTING_ONE_CLICK_BINDING),
                message = activity.getString(R.string.auth_bind_mobile_session_expired),
            )
            return
        }
        when (val result = bindWechatMobileWithJVerify(activity, pendingContext, token)) {
            OneClickBindCenterResult.Succeeded -> {
                // The stored code is removed before completeTransaction, which would otherwise
                // remove the same session id.
                AuthPendingBindMobileStore.remove(sessionId)
                AuthLoginUiController(activity).showLoginMessage(
                    message = activity.getString(R.string.auth_bind_mobile_success),
                    tone = UiMessageTone.SUCCESS,
                )
                completeTransaction(transactionId)
            }

            is OneClickBindCenterResult.Failed -> {
                handleOneClickBindCenterFailure(
                    transactionId = transactionId,
                    sessionId = sessionId,
                    activity = activity,
                    failed = result,
                )
            }
        }
    }

    private suspend fun handleOneClickBindCenterFailure(
        transactionId: String,
        sessionId: String,
        activity: Activity,
        failed: OneClickBindCenterResult.Failed,
    ) {
        // Codes that AuthErrorCode flags for reauthorization abandon this binding and restart the
        // login, showing the server message.
        if (AuthErrorCode.requiresWechatReauthorization(failed.code)) {
            restartAfterOneClickBinding(
                transactionId = transactionId,
                sessionId = sessionId,
                expectedStages = setOf(LoginStage.REQUESTING_ONE_CLICK_BINDING),
                message = failed.message,
            )
            return
        }
        val uiController = AuthLoginUiController(activity)
        if (AuthErrorCode.requiresHighImportanceMessage(failed.code)) {
            // The high-importance path suspends until the dialog is dismissed, so the retry starts
            // only afterwards.
            uiController.showHighImportanceCenterLoginErrorAndAwaitDismiss(failed.message)
        } else {
            uiController.showLoginMessage(
                message = failed.message?.takeIf { message -> message.isNotBlank() }
                    ?: activity.getString(R.string.auth_bind_mobile_failed),
                tone = UiMessageTone.ERROR,
            )
        }
        // Other failures retry one-click binding from REQUESTING_ONE_CLICK_BINDING with the same
        // session.
        retryOneClickBinding(
            transactionId = transactionId,
            sessionId = sessionId,
            hostActivity = activity,
            expectedStages = setOf(LoginStage.REQUESTING_ONE_CLICK_BINDING),
        )
    }
    internal suspend fun retryAfterOneClickAuthorizationFailure(
        transactionId: String,
        sessionId: String,
        message: String?
    ) {
        // Only a transaction at ONE_CLICK_BINDING enters. CLOSING_ONE_CLICK_BINDING stops other
        // binding callbacks from acting while the page closes.
        if (!transition(
                transactionId = transactionId,
                expected = setOf(LoginStage.ONE_CLICK_BINDING),
                target = LoginStage.CLOSING_ONE_CLICK_BINDING
            )
        ) {
            return
        }
        // An unconfirmed close ends the transaction instead of stacking a retry on an open SDK
        // page.
        if (!JVerifyOneClickProvider.dismissAuthorization()) {
            val level = QuillLevel.WARN
            val writers: List<QuillWriter> = Quill.selectWriters(level, "AuthLoginManager")
            if (writers.isNotEmpty()) {
                Quill.publish(
                    writers,
                    level,
                    "AuthLoginManager",
                    null,
                    "Retry binding aborted: one-click close was not confirmed."
                )
            }
            completeTransaction(transactionId)
            return
        }
        val activity = awaitOneClickBindingResultHostResumed(transactionId)
        if (activity != null) {
            // A blank or null message falls back to the generic bind-failed string.
            AuthLoginUiController(activity).showLoginMessage(
                message = message?.takeIf(String::isNotBlank)
                    ?: activity.getString(R.string.auth_bind_mobile_failed),
                tone = UiMessageTone.ERROR
            )
            retryOneClickBinding(
                transactionId = transactionId,
                sessionId = sessionId,
                hostActivity = activity,
                expectedStages = setOf(LoginStage.CLOSING_ONE_CLICK_BINDING)
            )
            return
        }
        // No host came back, so the retry is dropped and the whole login restarts instead.
        restartAfterOneClickBinding(
            transactionId = transactionId,
            sessionId = sessionId,
            expectedStages = setOf(LoginStage.CLOSING_ONE_CLICK_BINDING),
            message = message
        )
    }

    /**
     * Retries binding from the given stages. An expired session restarts the login with the
     * expired message. A transaction already moved to another stage stops the retry. A failed
     * launch restarts the login, matching on BINDING_STARTING, because that is the stage set just
     * before the launch.
     */
    private suspend fun retryOneClickBinding(
        transactionId: String,
        sessionId: String,
        hostActivity: Activity,
        expectedStages: Set<LoginStage>
    ) {
        if (AuthPendingBindMobileStore.get(sessionId) == null) {
            restartAfterOneClickBinding(
                transactionId = transactionId,
                sessionId = sessionId,
                expectedStages = expectedStages,
                message = hostActivity.getString(R.string.auth_bind_mobile_session_expired)
            )
            return
        }
        // If this move fails, the transaction ended or moved, and the method returns without a
        // restart.
        if (!transition(
                transactionId = transactionId,
                expected = expectedStages,
                target = LoginStage.BINDING_STARTING
            )
        ) {
            return
        }
        if (!launchBindMobileEntry(transactionId, hostActivity, sessionId)) {
            restartAfterOneClickBinding(
                transactionId = transactionId,
                sessionId = sessionId,
                expectedStages = setOf(LoginStage.BINDING_STARTING),
                message = null
            )
        }
    }

    /**
     * Same close-then-act pattern as the retry: claim ONE_CLICK_BINDING, confirm the dismissal,
     * wait for a host, then open SMS binding. A missing host or a failed open restarts the login
     * from CLOSING_ONE_CLICK_BINDING.
     */
    internal suspend fun closeOneClickBindingAndOpenSms(transactionId: String, sessionId: String) {
        if (!transition(
                transactionId = transactionId,
                expected = setOf(LoginStage.ONE_CLICK_BINDING),
                target = LoginStage.CLOSING_ONE_CLICK_BINDING
            )
        ) {
            return
        }
        if (!JVerifyOneClickProvider.dismissAuthorization()) {
            val level = QuillLevel.WARN
            val writers: List<QuillWriter> = Quill.selectWriters(level, "AuthLoginManager")
            if (writers.isNotEmpty()) {
                Quill.publish(
                    writers,
                    level,
                    "AuthLoginManager",
                    null,
                    "Open SMS binding aborted: one-click close was not confirmed."
                )
            }
            completeTransaction(transactionId)
            return
        }
        val hostActivity = awaitOneClickBindingResultHostResumed(transactionId)
        if (hostActivity == null) {
            restartAfterOneClickBinding(
                transactionId = transactionId,
                sessionId = sessionId,
                expectedStages = setOf(LoginStage.CLOSING_ONE_CLICK_BINDING),
                message = null
            )
            return
        }
        if (!openSmsBinding(transactionId, hostActivity, sessionId)) {
            restartAfterOneClickBinding(
                transactionId = transactionId,
                sessionId = sessionId,
                expectedStages = setOf(LoginStage.CLOSING_ONE_CLICK_BINDING),
                message = null
            )
        }
    }

    internal suspend fun restartAfterOneClickBinding(
        transactionId: String,
        sessionId: String,
        expectedStages: Set<LoginStage>,
        message: String? = null
    ) {
        // The SMS page is finished before the claim, so it is closed even when
        // prepareBindingRestart then refuses the restart.
        finishSmsLoginHost(transactionId)
        // A null id means the binding session could not be restarted from the expected stages.
        val restartedTransactionId = prepareBindingRestart(
            sessionId = sessionId,
            expectedStages = expectedStages
        ) ?: return
        launchRestartedLogin(
            transactionId = restartedTransactionId,
            message = message
        )
    }

    private suspend fun bindWechatMobileWithJVerify(
        activity: Activity,
        pendingContext: AuthPendingBindMobileContext,
        token: String,
    ): OneClickBindCenterResult {
        // Same pattern as loginWechatCenter: the request runs on IO in centerLoginScope, and the
        // loading UI is shown on the given Activity for the length of the wait.
        val bindDeferred = centerLoginScope.async {
            requestWechatMobileBindingWithJVerify(
                pendingContext = pendingContext,
                token = token,
            )
        }
        val loadingController = AuthLoginUiController(activity)
        try {
            loadingController.showCenterLoginLoading()
            return bindDeferred.await()
        } finally {
            // Dismissed on every exit, including an exception rethrown from await.
            loadingController.dismissCenterLoginLoading()
        }
    }

    internal suspend fun requestWechatMobileBindingWithJVerify(
        pendingContext: AuthPendingBindMobileContext,
        token: String,
    ): OneClickBindCenterResult {
        // If the flow completes with only Loading or with no emissions, this Failed default is
        // returned. Otherwise the last Success or Error emitted wins.
        val finalResult = Ref.ObjectRef<OneClickBindCenterResult>()
        finalResult.element = OneClickBindCenterResult.Failed(null, null)
        AuthRepository().bindWechatMobileWithJVerify(
            pendingContext = pendingContext,
            token = token,
        ).collect(WechatMobileBindingCollector(finalResult))
        return finalResult.element
    }

    internal suspend fun loginCenter(activity: Activity, token: String): CenterLoginResult {
        // One-click token login with the same async-plus-loading pattern. Cancelling the caller
        // leaves the request running.
        val centerLoginDeferred = centerLoginScope.async {
            requestCenterLogin(token)
        }
        val loadingController = AuthLoginUiController(activity)
        try {
            loadingController.showCenterLoginLoading()
            return centerLoginDeferred.await()
        } finally {
            loadingController.dismissCenterLoginLoading()
        }
    }

    internal suspend fun requestCenterLogin(token: String): CenterLoginResult {
        // Returned as-is when no Success or Error is emitted. Each later emission overwrites the
        // earlier one.
        val finalResult = Ref.ObjectRef<CenterLoginResult>()
        finalResult.element = CenterLoginResult.Failed(null)
        AuthRepository().loginWithJVerify(token).collect(CenterLoginCollector(finalResult))
        return finalResult.element
    }

    /**
     * Wraps the suspending overload in a Job so the caller can store it on the transaction and
     * cancel it later. The returned Job is what cancelOneClickBindingPageAwaiter and
     * completeTransaction cancel.
     */
    private fun observeOneClickBindingPageLaunch(
        transactionId: String,
        sessionId: String,
    ): Job {
        // UNDISPATCHED runs the body on the calling thread up to its first suspension before the
        // Job is returned. Only a confirmed launch closes the SMS host.
        return loginScope.launch(start = CoroutineStart.UNDISPATCHED) {
            observeOneClickBindingPageLaunch(
                transactionId = transactionId,
                bindSessionId = sessionId,
            )
        }
    }

    internal fun cancelOneClickBindingPageAwaiter(
        transactionId: String,
        sessionId: String,
    ) {
        // The job is detached under the lock but cancelled after release. The check uses only id
        // and session, not stage, so a stale id or session does nothing.
        val awaitJob = synchronized(transactionLock) {
            val current = activeTransaction ?: return
            if (current.id != transactionId || current.pendingBindSessionId != sessionId) {
                return
            }
            current.oneClickBindingPageAwaitJob.also {
                current.oneClickBindingPageAwaitJob = null
            }
        }
        awaitJob?.cancel()
    }

    internal fun finishSmsLoginHost(transactionId: String) {
        // The reference is cleared even when the Activity is already gone, so a later call finds
        // nothing to finish. A stale id returns without touching anything.
        val activity: AuthSmsLoginActivity = synchronized(transactionLock) {
            val current = activeTransaction ?: return
            if (current.id != transactionId) {
                return
            }
            current.smsLoginActivityRef?.get().also {
                current.smsLoginActivityRef = null
            }
        } ?: return
        // Only a live page is finished. A page already finishing or destroyed is left alone.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        activity.finishFromCoordinator()
    }

    /**
     * 等待最初的登录宿主恢复到可交互状态。
     * 只匹配事务记录的原始宿主类，不匹配任意“可见 Activity”。
     */
    internal suspend fun awaitLoginHostResumed(transaction: LoginTransaction): Activity? {
        val application = transaction.applicationRef.get() ?: return null
        val originActivity = transaction.originActivityRef.get() ?: return null
        // A finishing origin that is only changing configuration is still awaited, because its
        // recreated instance has the same class and can match.
        if ((originActivity.isFinishing || originActivity.isDestroyed) &&
            !originActivity.isChangingConfigurations
        ) {
            return null
        }
        return AuthActivityResumeAwaiter(application).await(
            candidates = {
                sequenceOf(
                    transaction.originActivityRef.get(),
                    ActivityLifecycleTracker.topActivity
                )
            },
            predicate = { activity -> isOriginalLoginHostReady(activity, transaction) },
            isUnavailable = { activity ->
                // 原始宿主类的实例已恢复（且不是配置变更）时停止等待。
                activity.javaClass == transaction.originActivityClass && !activity.isChangingConfigurations
            }
        )
    }

    /**
     * 等待事务的原始登录宿主返回。
     */
    internal suspend fun awaitOriginalLoginHostReturned(transactionId: String) {
        // The resumed Activity is discarded. A stale id returns at once without waiting.
        val transaction = currentTransaction(transactionId) ?: return
        awaitLoginHostResumed(transaction)
    }

    /**
     * 等待发起微信请求的宿主恢复。这里匹配传入的具体 Activity
     * 实例，而不是按 Activity 类名或“任意可见登录宿主”匹配。
     */
    internal suspend fun awaitWechatRequestHostReturned(transactionId: String, hostActivity: Activity) {
        val transaction = currentTransaction(transactionId) ?: return
        val application = transaction.applicationRef.get() ?: return
        // A request host that is finishing for good is not awaited. One that is only rotating
        // still is, although only this exact instance can match.
        if ((hostActivity.isFinishing || hostActivity.isDestroyed) &&
            !hostActivity.isChangingConfigurations
        ) {
            return
        }
        AuthActivityResumeAwaiter(application).await(
            candidates = { emptySequence() },
            predicate = { activity -> activity === hostActivity && isLoginUiReady(activity) },
            isUnavailable = { activity ->
                activity === hostActivity && !activity.isChangingConfigurations
            }
        )
    }

    /**
     * 等待一键绑定的 SDK 页面恢复到可交互状态。
     */
    internal suspend fun awaitOneClickBindingPageResumed(
        transactionId: String,
        sessionId: String
    ): Activity? {
        val transaction = currentTransaction(transactionId) ?: return null
        val application = transaction.applicationRef.get() ?: return null
        return AuthActivityResumeAwaiter(application).await(
            candidates = { emptySequence() },
            predicate = { activity ->
                activity.javaClass.name == "cn.jiguang.verifysdk.CtLoginActivity" &&
                    isLoginUiReady(activity)
            },
            isUnavailable = { activity ->
                val current = currentTransaction(transactionId)
                // 事务已变化，或同一事务的短信登录页恢复时，停止等待一键绑定页。
                if (current == null || current.stage != LoginStage.ONE_CLICK_BINDING ||
                    current.pendingBindSessionId != sessionId
                ) {
                    true
                } else if (activity is AuthSmsLoginActivity) {
                    activity.belongsToTransaction(transactionId) && !activity.isChangingConfigurations
                } else if (activity.javaClass.name == "cn.jiguang.verifysdk.CtLoginActivity") {
                    !activity.isChangingConfigurations
                } else {
                    false
                }
            }
        )
    }

    /**
     * 等待一键绑定结果的宿主恢复。
     * 只接受原始登录宿主，或同一事务的 Auth 短信页。
     */
    private suspend fun awaitOneClickBindingResultHostResumed(transactionId: String): Activity? {
        val transaction = currentTransaction(transactionId) ?: return null
        val application = transaction.applicationRef.get() ?: return null
        // Returns null at once when neither the origin nor the SMS page can still host, counting a
        // configuration change as still able to host.
        if (!hasPotentialBindingResultHost(transaction)) return null
        return AuthActivityResumeAwaiter(application).await(
            candidates = {
                sequenceOf(
                    transaction.originActivityRef.get(),
                    transaction.smsLoginActivityRef?.get(),
                    ActivityLifecycleTracker.topActivity
                )
            },
            predicate = { activity ->
                isOriginalLoginHostReady(activity, transaction) ||
                    (activity is AuthSmsLoginActivity &&
                        activity.belongsToTransaction(transactionId) &&
                        isLoginUiReady(activity))
            },
            isUnavailable = {
                val current = currentTransaction(transactionId)
                current == null || !hasPotentialBindingResultHost(current)
            }
        )
    }

    /**
     * 等待同一事务的短信登录页恢复到可交互状态。
     * 每轮都从事务的弱引用重新读取当前候选。
     */
    private suspend fun awaitSmsLoginHostResumed(
        transactionId: String
    ): AuthSmsLoginActivity? {
        val transaction = currentTransaction(transactionId) ?: return null
        val application = transaction.applicationRef.get() ?: return null
        // A null reference alone does not stop the wait, since onSmsLoginReady may not have
        // recorded the page yet.
        val knownActivity = transaction.smsLoginActivityRef?.get()
        // 只有已知的短信页本身已经不可用时才拒绝等待。
        if (knownActivity != null &&
            (knownActivity.isFinishing || knownActivity.isDestroyed) &&
            !knownActivity.isChangingConfigurations
        ) {
            return null
        }
        return AuthActivityResumeAwaiter(application).await(
            candidates = {
                val current = currentTransaction(transactionId)
                val smsActivity = current?.smsLoginActivityRef?.get()
                sequenceOf(smsActivity, ActivityLifecycleTracker.topActivity)
            },
            predicate = { activity ->
                activity is AuthSmsLoginActivity &&
                    activity.belongsToTransaction(transactionId) &&
                    isLoginUiReady(activity)
            },
            isUnavailable = { activity ->
                activity is AuthSmsLoginActivity &&
                    activity.belongsToTransaction(transactionId) &&
                    !activity.isChangingConfigurations
            }
        ) as? AuthSmsLoginActivity
    }

    /**
     * Matches the exact recorded class, not subclasses. The SMS and bind pages are excluded, so a
     * login started from one of those pages never counts as its own original host.
     */
    private fun isOriginalLoginHostReady(
        activity: Activity,
        transaction: LoginTransaction
    ): Boolean =
        activity.javaClass == transaction.originActivityClass &&
            activity !is AuthSmsLoginActivity &&
            activity !is AuthBindMobileActivity &&
            isLoginUiReady(activity)

    private fun hasPotentialBindingResultHost(transaction: LoginTransaction): Boolean {
        val originActivity = transaction.originActivityRef.get()
        val smsActivity = transaction.smsLoginActivityRef?.get()
        return isPotentialLoginHost(originActivity) || isPotentialLoginHost(smsActivity)
    }

    private fun isPotentialLoginHost(activity: Activity?): Boolean =
        activity != null &&
            (!activity.isFinishing && !activity.isDestroyed || activity.isChangingConfigurations)

    /**
     * 解析可用于登录界面的 Activity：优先取 context 所属的 Activity，否则取顶层 Activity。
     */
    internal fun resolveLoginActivity(context: Context): Activity? {
        // The context's own Activity is preferred only if it is ready. Otherwise the tracker's top
        // Activity is used under the same readiness test, and null means neither qualified.
        val contextActivity = context.findActivity()?.takeIf(::isLoginUiReady)
        return contextActivity ?: ActivityLifecycleTracker.topActivity?.takeIf(::isLoginUiReady)
    }

    private fun isLoginUiReady(activity: Activity): Boolean {
        if (activity.isFinishing || activity.isDestroyed) return false
        // An Activity that is not a LifecycleOwner cannot report RESUMED, so being alive is enough
        // for it.
        val owner = activity as? LifecycleOwner ?: return true
        return owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    private fun Context.findActivity(): Activity? {
        var current: Context? = this
        val visited = Collections.newSetFromMap(IdentityHashMap<Context, Boolean>())
        // Unwraps ContextWrapper layers down to an Activity. The identity-based visited set stops
        // a wrapper chain that loops back on itself, and ignores any equals override. Any other
        // Context type ends the search with null.
        while (current != null && visited.add(current)) {
            when (current) {
                is Activity -> return current
                is ContextWrapper -> current = current.baseContext
                else -> current = null
            }
        }
        return null
    }

    /**
     * Returns the active transaction only while its id matches. The object is shared, so callers
     * read its fields without the lock.
     */
    internal fun currentTransaction(transactionId: String): LoginTransaction? = synchronized(transactionLock) {
        activeTransaction?.takeIf { it.id == transactionId }
    }
    private fun rememberSmsLoginActivity(transactionId: String, activity: AuthSmsLoginActivity) {
        synchronized(transactionLock) {
            activeTransaction?.takeIf { it.id == transactionId }?.smsLoginActivityRef = WeakReference(activity)
        }
    }

    /**
     * Null when the id is stale, the origin has been collected, or it is not ready for UI.
     */
    internal fun transactionOriginActivity(transactionId: String): Activity? =
        synchronized(transactionLock) {
            activeTransaction
                ?.takeIf { it.id == transactionId }
                ?.originActivityRef
                ?.get()
                ?.takeIf(::isLoginUiReady)
        }

    /**
     * Compare-and-set on the stage, and the only move most paths use. For example, with expected
     * {SMS_LOGIN} and a current stage of AUTHORIZING_WECHAT, it returns false and leaves the stage
     * alone. A stale id also returns false.
     */
    internal fun transition(
        transactionId: String,
        expected: Set<LoginStage>,
        target: LoginStage
    ): Boolean = synchronized(transactionLock) {
        val transaction = activeTransaction?.takeIf { it.id == transactionId } ?: return false
        if (transaction.stage !in expected) return false
        transaction.stage = target
        true
    }

    /**
     * Ends a transaction only if the id matches. Repeated or stale calls return inside the lock
     * and leave the gate alone. Job cancellation, session removal and gate release run after the
     * lock is released.
     */
    internal fun completeTransaction(transactionId: String) {
        var pendingBindSessionId: String? = null
        val oneClickBindingPageAwaitJob: Job? = synchronized(transactionLock) {
            val transaction = activeTransaction?.takeIf { it.id == transactionId } ?: return
            activeTransaction = null
            // The job is the block's value, and also records the pending session id in the same
            // locked step.
            transaction.oneClickBindingPageAwaitJob.also {
                pendingBindSessionId = transaction.pendingBindSessionId
            }
        }
        oneClickBindingPageAwaitJob?.cancel()
        pendingBindSessionId?.let(AuthPendingBindMobileStore::remove)
        loginRequested.set(false)
    }

    /**
     * State of one login attempt. Every write to its var fields in this object happens under
     * transactionLock. Activities are held weakly, and the Job points to the awaiter that
     * completeTransaction cancels.
     */
    internal data class LoginTransaction(
        val id: String,
        val originActivityRef: WeakReference<Activity>,
        val originActivityClass: Class<out Activity>,
        val applicationRef: WeakReference<Application>,
        var stage: LoginStage = LoginStage.STARTING,
        var agreementAccepted: Boolean = false,
        var pendingBindSessionId: String? = null,
        var smsLoginActivityRef: WeakReference<AuthSmsLoginActivity>? = null,
        var oneClickBindingPageAwaitJob: Job? = null,
    )

    /**
     * Outcome of the one-click token login. requestCenterLogin defaults to Failed with no message.
     */
    internal sealed interface CenterLoginResult {
        data object Succeeded : CenterLoginResult
        data class Failed(val message: String?) : CenterLoginResult
    }

    /**
     * NeedBindMobile carries the WeChat code that openBindMobile saves under a new bind session
     * id.
     */
    internal sealed interface WechatCenterLoginResult {
        data object LoggedIn : WechatCenterLoginResult
        data class NeedBindMobile(val wechatCode: String) : WechatCenterLoginResult
        data class Failed(val code: Int?, val message: String?) : WechatCenterLoginResult
    }

    /**
     * Failed carries a code that handleOneClickBindCenterFailure checks for reauthorization and
     * for message importance.
     */
    internal sealed interface OneClickBindCenterResult {
        data object Succeeded : OneClickBindCenterResult
        data class Failed(val code: Int?, val message: String?) : OneClickBindCenterResult
    }

    /**
     * True only for OneClickStarted and SmsLoginStarted. startLogin completes the transaction for
     * any other result.
     */
    internal val AuthLoginLaunchResult.started: Boolean
        get() = this is AuthLoginLaunchResult.OneClickStarted ||
            this is AuthLoginLaunchResult.SmsLoginStarted

}
