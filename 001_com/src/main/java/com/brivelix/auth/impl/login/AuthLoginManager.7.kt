package com.brivelix.auth.impl.login

import android.app.Activity
import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.auth.impl.R
import com.brivelix.auth.impl.oneclick.JVerifyOneClickProvider
import com.brivelix.auth.impl.session.AuthPendingBindMobileStore
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter

object AuthLoginManager {

    /**
     * Flow steps are gated by moving between these stages.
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
        RESTARTING
    }

    internal suspend fun retryAfterOneClickAuthorizationFailure(
        transactionId: String,
        sessionId: String,
        message: String?
    ) {
        // Only a successful move from ONE_CLICK_BINDING to CLOSING_ONE_CLICK_BINDING lets this
        // retry go on. On a false result the call returns without dismissing, messaging or
        // restarting anything.
        if (!transition(
                transactionId = transactionId,
                expected = setOf(LoginStage.ONE_CLICK_BINDING),
                target = LoginStage.CLOSING_ONE_CLICK_BINDING
            )
        ) {
            return
        }
        // If the one-click close is not confirmed, the transaction is completed instead of showing
        // a message or relaunching binding.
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
            // A null or blank message falls back to the generic bind failure text.
            AuthLoginUiController(activity).showLoginMessage(
                message = message?.takeIf(String::isNotBlank)
                    ?: activity.getString(R.string.auth_bind_mobile_failed),
                tone = UiMessageTone.ERROR
            )
            // The stage is CLOSING_ONE_CLICK_BINDING after the transition above, so the retry must
            // expect exactly that stage.
            retryOneClickBinding(
                transactionId = transactionId,
                sessionId = sessionId,
                hostActivity = activity,
                expectedStages = setOf(LoginStage.CLOSING_ONE_CLICK_BINDING)
            )
            return
        }
        // With no resumed host there is nowhere to show the error, so the message is passed to the
        // restarted login.
        restartAfterOneClickBinding(
            transactionId = transactionId,
            sessionId = sessionId,
            expectedStages = setOf(LoginStage.CLOSING_ONE_CLICK_BINDING),
            message = message
        )
    }

    private suspend fun retryOneClickBinding(
        transactionId: String,
        sessionId: String,
        hostActivity: Activity,
        expectedStages: Set<LoginStage>
    ) {
        // An expired pending-bind session is checked before any stage change, so the restart still
        // expects the caller's stages.
        if (AuthPendingBindMobileStore.get(sessionId) == null) {
            restartAfterOneClickBinding(
                transactionId = transactionId,
                sessionId = sessionId,
                expectedStages = expectedStages,
                message = hostActivity.getString(R.string.auth_bind_mobile_session_expired)
            )
            return
        }
        if (!transition(
                transactionId = transactionId,
                expected = expectedStages,
                target = LoginStage.BINDING_STARTING
            )
        ) {
            return
        }
        if (!launchBindMobileEntry(transactionId, hostActivity, sessionId)) {
            // The stage is now BINDING_STARTING, so the restart expects that stage instead of the
            // caller's stages.
            restartAfterOneClickBinding(
                transactionId = transactionId,
                sessionId = sessionId,
                expectedStages = setOf(LoginStage.BINDING_STARTING),
                message = null
            )
        }
    }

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
        // Without a resumed host the SMS screen cannot open, so the binding restarts instead.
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
        // The SMS login host is finished even when the restart below returns early.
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

}
