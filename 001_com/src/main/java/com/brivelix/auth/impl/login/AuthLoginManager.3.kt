package com.brivelix.auth.impl.login

import android.app.Activity
import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.auth.impl.R
import com.brivelix.auth.impl.model.domain.AuthErrorCode
import com.brivelix.auth.impl.model.oneclick.AuthOneClickLoginResult
import com.brivelix.auth.impl.oneclick.JVerifyOneClickProvider
import com.brivelix.auth.impl.ui.activity.AuthSmsLoginActivity
import com.brivelix.auth.impl.usecase.AuthWechatLoginUseCase
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coordinates the one-click, SMS and WeChat login flows.
 */
object AuthLoginManager {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others on this shared scope.
     * Main.immediate skips the redispatch when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Each move between stages goes through transition() with a set of allowed source stages. A
     * callback arriving in any other stage becomes a no-op, so repeated or out-of-order events
     * cannot advance a flow twice.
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

    internal fun handleOneClickResult(
        transactionId: String,
        activity: Activity,
        authorizationActivity: Activity?,
        result: AuthOneClickLoginResult,
    ) {
        scope.launch {
            when (result) {
                is AuthOneClickLoginResult.Success -> {
                    // A Success result is accepted only while the transaction is still in
                    // STARTING. A duplicate or late callback fails this check, so it is logged and
                    // dropped without touching the UI.
                    if (!transition(transactionId, setOf(LoginStage.STARTING), LoginStage.REQUESTING_ONE_CLICK_LOGIN)) {
                        val level = QuillLevel.WARN
                        val writers = Quill.selectWriters(level, "AuthLoginManager")
                        if (writers.isNotEmpty()) Quill.publish(writers, level, "AuthLoginManager", null, "One-click login result ignored: transactionId is stale or already completed.")
                        return@launch
                    }
                    when (val exchange = AuthOneClickLoginSessionCoordinator.exchange(result.loginToken)) {
                        AuthOneClickLoginSessionResult.LoggedIn -> {
                            if (startCenter().started) {
                                val level = QuillLevel.INFO
                                val writers = Quill.selectWriters(level, "AuthLoginManager")
                                if (writers.isNotEmpty()) Quill.publish(writers, level, "AuthLoginManager", null, "One-click exchange succeeded and Auth auth center started.")
                            } else {
                                AuthLoginUiController(activity).showCenterLoginError(activity.getString(R.string.auth_ui_open_auth_center_failed))
                                val level = QuillLevel.WARN
                                val writers = Quill.selectWriters(level, "AuthLoginManager")
                                if (writers.isNotEmpty()) Quill.publish(writers, level, "AuthLoginManager", null, "One-click exchange succeeded, but the host activity could not resolve the Auth auth center.")
                            }
                            (activity as? AuthSmsLoginActivity)?.finishFromCoordinator()
                            completeTransaction(transactionId)
                        }

                        // A stale token ends here with no message and without completing the
                        // transaction, so whatever owns the current stage keeps it.
                        AuthOneClickLoginSessionResult.StaleToken -> {
                            return@launch
                        }

                        is AuthOneClickLoginSessionResult.Failed -> {
                            // The login page is closed before the error is shown, and the
                            // transaction is completed last.
                            closeLoginPage(activity, transactionId)
                            AuthLoginUiController(activity).showCenterLoginError(AuthErrorCode.appendResultCode(exchange.message, AuthErrorCode.ONE_CLICK_EXCHANGE_FAILED))
                            val level = QuillLevel.WARN
                            val writers = Quill.selectWriters(level, "AuthLoginManager")
                            if (writers.isNotEmpty()) Quill.publish(writers, level, "AuthLoginManager", null, exchange.message)
                            completeTransaction(transactionId)
                        }
                    }
                }

                is AuthOneClickLoginResult.SwitchToSms -> {
                    closeOneClickAndOpenSms(transactionId, authorizationActivity)
                }

                is AuthOneClickLoginResult.Failed -> {
                    closeLoginPage(activity, transactionId)
                    AuthLoginUiController(activity).showCenterLoginError(AuthErrorCode.appendResultCode(result.message, AuthErrorCode.ONE_CLICK_AUTH_FAILED))
                    val level = QuillLevel.WARN
                    val writers = Quill.selectWriters(level, "AuthLoginManager")
                    if (writers.isNotEmpty()) Quill.publish(writers, level, "AuthLoginManager", null, "One-click login callback failed code=${result.code}. ${result.message}")
                    completeTransaction(transactionId)
                }
            }
        }
    }

    internal suspend fun closeOneClickAndOpenSms(transactionId: String, authorizationActivity: Activity?) {
        // This is allowed only from ONE_CLICK_LOGIN, so a second switch request returns with no
        // effect.
        if (!transition(transactionId, setOf(LoginStage.ONE_CLICK_LOGIN), LoginStage.CLOSING_ONE_CLICK)) return
        // A finishing or destroyed authorization page cannot start the SMS page. In that case the
        // one-click page is closed first instead.
        val sourceActivity = authorizationActivity?.takeUnless { it.isFinishing || it.isDestroyed }
        if (sourceActivity != null) {
            handOffOneClickToSms(transactionId, sourceActivity)
        } else {
            closeOneClickBeforeOpeningSms(transactionId)
        }
    }

    private suspend fun handOffOneClickToSms(transactionId: String, authorizationActivity: Activity) {
        val result = withContext(Dispatchers.Main.immediate) {
            launchSmsFromAuthorization(authorizationActivity, transactionId)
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
        // The one-click page is dismissed only after the SMS page has resumed. If dismissal is not
        // confirmed, the SMS page is finished and the transaction ends.
        if (!JVerifyOneClickProvider.dismissAuthorization()) {
            val level = QuillLevel.WARN
            val writers = Quill.selectWriters(level, "AuthLoginManager")
            if (writers.isNotEmpty()) Quill.publish(writers, level, "AuthLoginManager", null, "Open SMS login aborted: one-click close was not confirmed.")
            smsActivity.finishFromCoordinator()
            completeTransaction(transactionId)
            return
        }
        // The transaction may have moved on while this method was waiting. If so, the SMS page is
        // finished, and completion is left to whichever flow now owns the stage.
        if (!transition(transactionId, setOf(LoginStage.CLOSING_ONE_CLICK), LoginStage.SMS_LOGIN)) {
            smsActivity.finishFromCoordinator()
        }
    }

    internal suspend fun performOneClickWechatLogin(
        transactionId: String,
        originActivity: Activity,
        authorizationActivity: Activity,
    ) {
        // Set once the WeChat request has been handed off; sdkClosed tells whether the one-click page closed.
        var wechatRequested = false
        // Both flags are written inside onClose. wechatRequested stays false if onClose never ran.
        // sdkClosed stays false if the stage had already left STARTING_WECHAT.
        var sdkClosed = false
        val wechatResult = AuthWechatLoginUseCase().requestAuthCode(
            scene = AuthWechatLoginUseCase.Scene.JVERIFY_LOGIN,
            onResult = {
                currentTransaction(transactionId) != null
            },
            onClose = {
                wechatRequested = true
                if (transition(transactionId, setOf(LoginStage.STARTING_WECHAT), LoginStage.AUTHORIZING_WECHAT)) {
                    sdkClosed = closeJVerifyAuthorizationForSmsSwitch()
                }
            },
        )
        // No hand-off happened, so the stage returns to ONE_CLICK_LOGIN and the result is shown on
        // the still-open authorization page.
        if (!wechatRequested) {
            transition(transactionId, setOf(LoginStage.STARTING_WECHAT), LoginStage.ONE_CLICK_LOGIN)
            showWechatAuthorizationResult(authorizationActivity, wechatResult)
            return
        }
        if (!sdkClosed) {
            val level = QuillLevel.WARN
            val writers = Quill.selectWriters(level, "AuthLoginManager")
            if (writers.isNotEmpty()) Quill.publish(writers, level, "AuthLoginManager", null, "Wechat request was submitted, but one-click close was not confirmed.")
            AuthLoginUiController(originActivity).showCenterLoginError(null)
            completeTransaction(transactionId)
            return
        }
        // The transaction may have been completed while the request was outstanding. In that case
        // this returns quietly.
        val transaction = currentTransaction(transactionId) ?: return
        val hostActivity = awaitLoginHostResumed(transaction)
        if (hostActivity == null) {
            val level = QuillLevel.WARN
            val writers = Quill.selectWriters(level, "AuthLoginManager")
            if (writers.isNotEmpty()) Quill.publish(writers, level, "AuthLoginManager", null, "Wechat login result ignored: original host did not resume.")
            completeTransaction(transactionId)
            return
        }
        if (wechatResult !is AuthWechatLoginUseCase.Result.Success) {
            showWechatAuthorizationResult(hostActivity, wechatResult)
            completeTransaction(transactionId)
            return
        }
        // This fails if transitionWechatRequestBackToSms already moved the stage to SMS_LOGIN. The
        // auth code is then not exchanged.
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
                // Once the bind page opens, the transaction stays open for the binding flow. It is
                // completed here only if opening fails.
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
        // The launch is fire-and-forget on the shared scope. Its outcome is not returned to the
        // caller.
        scope.launch {
            runWechatLogin(transactionId, activity)
        }
    }

    /**
     * Both WeChat stages are accepted. A request can fall back to SMS either while authorizing or
     * while the login request is pending.
     */
    internal fun transitionWechatRequestBackToSms(transactionId: String) {
        transition(
            transactionId,
            setOf(LoginStage.AUTHORIZING_WECHAT, LoginStage.REQUESTING_WECHAT_LOGIN),
            LoginStage.SMS_LOGIN,
        )
    }

}
