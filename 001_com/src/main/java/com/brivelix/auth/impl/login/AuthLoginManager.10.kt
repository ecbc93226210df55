package com.brivelix.auth.impl.login

import android.app.Activity
import android.app.Application
import com.brivelix.auth.api.model.AuthLoginLaunchResult
import com.brivelix.auth.impl.session.AuthPendingBindMobileStore
import com.brivelix.auth.impl.ui.activity.AuthSmsLoginActivity
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job

// This part of the AuthLoginManager object covers the login transaction record, the login
// stage handling, and the result types used by the flow.
// Members from the other parts that this code uses:
//   private fun Activity.isLoginUiReady(): Boolean
internal object AuthLoginManager {
    private val transactionLock = Any()
    private val loginRequested = AtomicBoolean(false)

    @Volatile
    private var activeTransaction: LoginTransaction? = null

    private fun rememberSmsLoginActivity(transactionId: String, activity: AuthSmsLoginActivity) {
        synchronized(transactionLock) {
            // This is ignored unless transactionId is still active. The reference is weak, so the
            // record does not keep the activity alive.
            activeTransaction?.takeIf { it.id == transactionId }?.smsLoginActivityRef = WeakReference(activity)
        }
    }

    /**
     * This is null when the id is stale, the origin activity was collected, or its UI is not ready
     * for login.
     */
    private fun transactionOriginActivity(transactionId: String): Activity? =
        synchronized(transactionLock) {
            activeTransaction
                ?.takeIf { it.id == transactionId }
                ?.originActivityRef
                ?.get()
                ?.takeIf { it.isLoginUiReady() }
        }

    private fun transition(
        transactionId: String,
        expected: Set<LoginStage>,
        target: LoginStage
    ): Boolean = synchronized(transactionLock) {
        // This works as a compare-and-set on the stage. It returns false and changes nothing when
        // the id is no longer the active one or the current stage is not in expected.
        val transaction = activeTransaction?.takeIf { it.id == transactionId } ?: return false
        if (transaction.stage !in expected) return false
        transaction.stage = target
        true
    }

    private fun completeTransaction(transactionId: String) {
        var pendingBindSessionId: String? = null
        val oneClickBindingPageAwaitJob: Job? = synchronized(transactionLock) {
            // This return exits completeTransaction itself, so a stale or repeated id changes
            // nothing, loginRequested included.
            val transaction = activeTransaction?.takeIf { it.id == transactionId } ?: return
            // Once the record is cleared under the lock, any later transition or completion with
            // this id returns early.
            activeTransaction = null
            transaction.oneClickBindingPageAwaitJob.also {
                pendingBindSessionId = transaction.pendingBindSessionId
            }
        }
        // The cancel and the store removal run outside the lock, on values captured while it was
        // held.
        oneClickBindingPageAwaitJob?.cancel()
        pendingBindSessionId?.let(AuthPendingBindMobileStore::remove)
        // This is reset last, and only after a matching transaction was cleared.
        loginRequested.set(false)
    }

    private data class LoginTransaction(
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

    private sealed interface CenterLoginResult {
        data object Succeeded : CenterLoginResult
        data class Failed(val message: String?) : CenterLoginResult
    }

    private sealed interface WechatCenterLoginResult {
        data object LoggedIn : WechatCenterLoginResult
        data class NeedBindMobile(val wechatCode: String) : WechatCenterLoginResult
        data class Failed(val code: Int?, val message: String?) : WechatCenterLoginResult
    }

    private sealed interface OneClickBindCenterResult {
        data object Succeeded : OneClickBindCenterResult
        data class Failed(val code: Int?, val message: String?) : OneClickBindCenterResult
    }

    /**
     * Only these two results count as a started login.
     */
    private val AuthLoginLaunchResult.started: Boolean
        get() = this is AuthLoginLaunchResult.OneClickStarted ||
            this is AuthLoginLaunchResult.SmsLoginStarted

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
        RESTARTING
    }
}
