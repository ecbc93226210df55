package com.brivelix.auth.impl.login

import android.app.Activity
import android.content.Context
import com.brivelix.auth.api.model.AuthLoginLaunchResult
import com.brivelix.auth.impl.oneclick.JVerifyOneClickProvider
import com.brivelix.auth.impl.session.AuthPendingBindMobileStore
import com.brivelix.auth.impl.ui.activity.AuthSmsLoginActivity
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AuthLoginManager {

    private const val TAG = "AuthLoginManager"

    private const val JVERIFY_AUTH_ACTIVITY_CLASS_NAME = "cn.jiguang.verifysdk.CtLoginActivity"

    /**
     * SupervisorJob keeps one failed child from cancelling other work in the same scope.
     */
    private val prefetchScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Restarted logins run on the main thread, starting immediately when already on it.
     */
    private val loginScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val centerLoginScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val loginRequested = AtomicBoolean(false)

    private enum class LoginStage {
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

    @Volatile
    private var configuredUserAgreementUrl: String? = null

    @Volatile
    private var configuredPrivacyPolicyUrl: String? = null

    private val privacyAccepted = AtomicBoolean(false)

    @Volatile
    private var activeTransaction: LoginTransaction? = null

    private val transactionLock = Any()

    // Builds the message only when a writer accepts the level; a failing message supplier is reported instead.
    private inline fun log(
        level: QuillLevel,
        throwable: Throwable? = null,
        message: () -> String,
    ) {
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) return
        val text = try {
            message()
        } catch (e: Throwable) {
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

    fun configureAgreementUrls(
        userAgreementUrl: String,
        privacyPolicyUrl: String,
    ) {
        // Blank values are still stored, with only a warning. The require functions reject null
        // and never reject blank.
        if (userAgreementUrl.isBlank() || privacyPolicyUrl.isBlank()) {
            log(QuillLevel.WARN) {
                "Agreement URL configuration contains blank value. userAgreementBlank=" +
                    userAgreementUrl.isBlank() + ", privacyPolicyBlank=" + privacyPolicyUrl.isBlank()
            }
        }
        configuredUserAgreementUrl = userAgreementUrl
        configuredPrivacyPolicyUrl = privacyPolicyUrl
    }

    fun prefetch(context: Context) {
        // Only the application context is captured, so the background prefetch holds no Activity.
        val appContext = context.applicationContext
        // Calling prefetch counts as privacy acceptance. Until then, canStartLoginImmediately
        // always returns false.
        privacyAccepted.set(true)
        prefetchScope.launch {
            prefetchLoginResources(appContext)
        }
    }

    internal fun requireUserAgreementUrl(): String {
        return configuredUserAgreementUrl
            ?: error("User agreement URL is not configured.")
    }

    internal fun requirePrivacyPolicyUrl(): String {
        return configuredPrivacyPolicyUrl
            ?: error("Privacy policy URL is not configured.")
    }

    fun canStartLoginImmediately(context: Context): Boolean {
        if (!privacyAccepted.get()) return false
        return JVerifyOneClickProvider.canStartLoginImmediately(context)
    }

    suspend fun startLogin(context: Context): AuthLoginLaunchResult {
        // Only one caller gets past this until the flag is cleared again. Concurrent calls return
        // AlreadyInProgress without touching the active transaction.
        if (!loginRequested.compareAndSet(false, true)) {
            log(QuillLevel.INFO) { "Login request already active." }
            return AuthLoginLaunchResult.AlreadyInProgress
        }

        // Activity lifecycle state is read on the main thread. A finishing or destroyed Activity
        // counts as no host at all.
        val hostActivity = withContext(Dispatchers.Main.immediate) {
            (context as? Activity)?.takeUnless { it.isFinishing || it.isDestroyed }
        }
        if (hostActivity == null) {
            // Clears the flag so a later call can try again, since no transaction was created
            // here.
            loginRequested.set(false)
            log(QuillLevel.WARN) { "Login request ignored: no usable foreground Activity." }
            return AuthLoginLaunchResult.NoUsableActivity
        }
        // The host is held only weakly so a pending transaction does not keep the Activity alive.
        // The class is kept as a strong value.
        val transaction = LoginTransaction(
            id = UUID.randomUUID().toString(),
            hostActivityRef = WeakReference(hostActivity),
            hostActivityClass = hostActivity.javaClass,
            applicationRef = WeakReference(hostActivity.application),
        )
        // Replaces any earlier transaction. Callbacks carrying an older id then fail every id
        // check below and are ignored.
        synchronized(transactionLock) {
            activeTransaction = transaction
        }

        return try {
            val result = launchLoginEntry(
                transactionId = transaction.id,
                activity = hostActivity,
            )
            // A launch that did not start leaves nothing to wait for, so the transaction ends
            // here.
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
        rememberSmsLoginActivity(transactionId, activity)
    }

    internal fun startWechatLogin(
        activity: AuthSmsLoginActivity,
        transactionId: String,
    ) {
        val shouldStart = synchronized(transactionLock) {
            val transaction = activeTransaction
                ?.takeIf { it.id == transactionId }
                ?: return@synchronized false
            // WeChat can start only from SMS_LOGIN. Moving to AUTHORIZING_WECHAT inside the lock
            // makes a repeated call return early, so one authorization starts per transaction.
            if (transaction.stage != LoginStage.SMS_LOGIN) return@synchronized false
            transaction.smsLoginActivityRef = WeakReference(activity)
            // Reaching WeChat login from the SMS screen is recorded as agreement acceptance.
            transaction.agreementAccepted = true
            transaction.stage = LoginStage.AUTHORIZING_WECHAT
            true
        }
        if (!shouldStart) return
        launchWechatLogin(transactionId, activity)
    }

    internal fun isAgreementAccepted(transactionId: String): Boolean {
        synchronized(transactionLock) {
            return activeTransaction
                ?.takeIf { it.id == transactionId }
                ?.agreementAccepted == true
        }
    }

    internal fun onSmsLoginSucceeded(transactionId: String) {
        completeTransaction(transactionId)
    }

    internal fun onSmsLoginCancelled(transactionId: String) {
        completeTransaction(transactionId)
    }

    internal fun onBindMobileSucceeded(sessionId: String) {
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

    internal fun cancelBinding(sessionId: String) {
        val transactionId = synchronized(transactionLock) {
            activeTransaction
                ?.takeIf {
                    it.stage == LoginStage.SMS_BINDING &&
                        it.pendingBindSessionId == sessionId
                }
                ?.id
        }
        // The pending entry is removed even when no transaction matches.
        AuthPendingBindMobileStore.remove(sessionId)
        transactionId?.let(::completeTransaction)
    }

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
        loginScope.launch {
            restartLogin(
                expectedTransactionId = transactionId,
                message = message,
            )
        }
    }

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
                    // Clearing the session id and leaving SMS_BINDING under the lock makes a
                    // second restart with the same session match nothing and return null.
                    it.pendingBindSessionId = null
                    it.stage = LoginStage.RESTARTING
                }
                ?.id
        } ?: return null
        AuthPendingBindMobileStore.remove(sessionId)
        return transactionId
    }

}
