package com.brivelix.auth.impl.login

import android.app.Activity
import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.auth.impl.R
import com.brivelix.auth.impl.model.domain.AuthErrorCode
import com.brivelix.auth.impl.model.oneclick.AuthOneClickBindResult
import com.brivelix.auth.impl.session.AuthPendingBindMobileStore
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Coordinates the login transaction stages, including one-click mobile binding.
 */
object AuthLoginManager {
    private const val TAG = "AuthLoginManager"
    /**
     * SupervisorJob keeps one failed launch from cancelling the others. Main.immediate runs inline
     * when the caller is already on the main thread.
     */
    private val loginScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Mutable state is mutated only while [transactionLock] is held. */
    @Volatile
    private var activeTransaction: LoginTransaction? = null

    private val transactionLock = Any()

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

    internal fun handleOneClickBindResult(
        transactionId: String,
        sessionId: String,
        result: AuthOneClickBindResult,
    ) {
        loginScope.launch {
            handleOneClickBindResultAction(transactionId, sessionId, result)
        }
    }

    internal fun cancelOneClickBinding(
        transactionId: String,
        sessionId: String,
    ) {
        // The returns inside this block leave cancelOneClickBinding entirely, so a stale or
        // mismatched call changes nothing. Only the activity reference is read under the lock.
        // Finishing and cleanup run after it is released.
        val shouldStop = synchronized(transactionLock) {
            val transaction = activeTransaction ?: return
            val isCurrentBinding = transaction.id == transactionId &&
                transaction.stage == LoginStage.ONE_CLICK_BINDING &&
                transaction.pendingBindSessionId == sessionId
            if (!isCurrentBinding) return
            // The stage moves away from ONE_CLICK_BINDING before the lock is released, so a
            // repeated cancel or request for the same session fails its stage check.
            transaction.stage = LoginStage.CLOSING_ONE_CLICK_BINDING
            transaction.smsLoginActivityRef?.get()
        }
        AuthPendingBindMobileStore.remove(sessionId)
        shouldStop?.finishFromCoordinator()
        completeTransaction(transactionId)
    }

    internal suspend fun requestOneClickBinding(
        transactionId: String,
        sessionId: String,
        token: String,
    ) {
        // Only one caller can move the stage out of ONE_CLICK_BINDING, so duplicate or stale
        // requests return here without side effects.
        if (
            !transition(
                transactionId = transactionId,
                expected = setOf(LoginStage.ONE_CLICK_BINDING),
                target = LoginStage.REQUESTING_ONE_CLICK_BINDING,
            )
        ) {
            return
        }
        // A null host means the screen never resumed. The binding restarts instead of calling the
        // server without an activity.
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
        // A missing pending context means the bind session expired. The flow restarts with that
        // message.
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
                // The pending context is removed only on success. Failures keep it for the retry
                // or restart paths.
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
        // These codes need fresh WeChat authorization, so the flow restarts instead of retrying.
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
            // The retry waits until this message is dismissed.
            uiController.showHighImportanceCenterLoginErrorAndAwaitDismiss(failed.message)
        } else {
            uiController.showLoginMessage(
                message = failed.message?.takeIf { message -> message.isNotBlank() }
                    ?: activity.getString(R.string.auth_bind_mobile_failed),
                tone = UiMessageTone.ERROR,
            )
        }
        retryOneClickBinding(
            transactionId = transactionId,
            sessionId = sessionId,
            activity = activity,
            expectedStages = setOf(LoginStage.REQUESTING_ONE_CLICK_BINDING),
        )
    }
}
