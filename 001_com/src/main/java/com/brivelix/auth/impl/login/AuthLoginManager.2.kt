package com.brivelix.auth.impl.login

import android.app.Activity
import com.brivelix.auth.api.model.AuthLoginLaunchResult
import com.brivelix.auth.impl.model.oneclick.AuthOneClickAvailability
import com.brivelix.auth.impl.model.oneclick.AuthOneClickUnavailableReason
import com.brivelix.auth.impl.oneclick.JVerifyOneClickProvider
import com.brivelix.quill.Quill
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object AuthLoginManager {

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
     * SupervisorJob keeps one failed child from cancelling the scope for later logins.
     */
    private val loginScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val privacyAccepted = AtomicBoolean(false)
    internal val transactionLock = Any()

    @Volatile
    internal var activeTransaction: LoginTransaction? = null

    internal suspend fun launchLoginEntry(
        transactionId: String,
        activity: Activity,
    ): AuthLoginLaunchResult {
        val availability = checkAvailability(activity)
        if (availability !is AuthOneClickAvailability.Available) {
            Quill.info("AuthLoginManager") {
                "One-click login unavailable, use SMS login. availability=${availability::class.java.simpleName}"
            }
            // This path opens SMS without a stage transition.
            return openSmsLogin(activity, transactionId)
        }

        // A transaction not in STARTING or RESTARTING means another entry already advanced it.
        if (!transition(transactionId, setOf(LoginStage.STARTING, LoginStage.RESTARTING), LoginStage.ONE_CLICK_LOGIN)) {
            return AuthLoginLaunchResult.AlreadyInProgress
        }
        // The one-click request is submitted on the main thread.
        val submitted = withContext(Dispatchers.Main.immediate) {
            launchLoginEntrySubmitted(activity, transactionId)
        }
        if (submitted) return AuthLoginLaunchResult.OneClickStarted
        Quill.warn("AuthLoginManager") {
            "One-click authorization was not submitted, use SMS login."
        }
        return openSmsLogin(activity, transactionId)
    }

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
        // The stage is checked and changed under one lock, so only one caller moves a transaction
        // from ONE_CLICK_LOGIN to STARTING_WECHAT. A different id or stage returns without
        // launching anything.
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
        // Launched in loginScope rather than the caller's scope, so the WeChat flow is not tied to
        // the caller's lifetime.
        loginScope.launch {
            runWechatLoginFromOneClick(transactionId, originActivity, authorizationActivity)
        }
    }

}
