package com.brivelix.auth.impl.login

import android.app.Activity
import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.auth.api.model.AuthLoginLaunchResult
import com.brivelix.auth.impl.R
import com.brivelix.auth.impl.model.domain.AuthErrorCode
import com.brivelix.auth.impl.oneclick.JVerifyOneClickProvider
import com.brivelix.auth.impl.ui.activity.AuthSmsLoginActivity
import com.brivelix.auth.impl.usecase.AuthWechatLoginUseCase
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coordinates login transactions from launch through terminal outcome.
 */
object AuthLoginManager {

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

    /**
     * The SMS page opens only after the one-click page is confirmed closed. An unconfirmed close
     * or a host that never resumes ends the transaction instead of stacking the two pages.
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
        // Dismissal suspends, so the transaction may no longer be current here; in that case
        // return without completing it.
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
        val launchResult = resumedHost.openSmsLogin(transactionId)
        // Only a failed launch ends the transaction; once the SMS page starts it carries the same
        // transaction id.
        if (!launchResult.started) {
            completeTransaction(transactionId)
        }
    }

    /**
     * The transaction is completed whether or not the close was confirmed; an unconfirmed close is
     * only logged.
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

    private suspend fun Activity.openSmsLogin(
        transactionId: String,
    ): AuthLoginLaunchResult = withContext(Dispatchers.Main.immediate) {
        startSmsLoginActivity(this@openSmsLogin, transactionId)
    }

    private fun startSmsLoginActivity(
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

    private suspend fun performWechatLogin(
        transactionId: String,
        activity: AuthSmsLoginActivity,
    ) {
        val result = AuthWechatLoginUseCase().requestAuthCode(
            AuthWechatLoginUseCase.Scene.SMS_LOGIN,
            { transition(transactionId, setOf(LoginStage.SMS_LOGIN), LoginStage.AUTHORIZING_WECHAT) },
        )

        if (result !is AuthWechatLoginUseCase.Result.Success) {
            // Every non-success outcome returns the stage to SMS_LOGIN before the message shows,
            // so the user can retry from the SMS page.
            transition(transactionId, setOf(LoginStage.AUTHORIZING_WECHAT), LoginStage.SMS_LOGIN)
            showWechatAuthorizationResult(activity, result)
            return
        }
        // If the stage is no longer AUTHORIZING_WECHAT, the center login is skipped and no message
        // is shown.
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
                // The transaction is completed before the activity finishes itself.
                completeTransaction(transactionId)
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
                // If the bind page did not open, the stage falls back to SMS_LOGIN and a generic
                // error is shown with no message.
                if (!opened) {
                    transition(transactionId, setOf(LoginStage.REQUESTING_WECHAT_LOGIN), LoginStage.SMS_LOGIN)
                    AuthLoginUiController(activity).showCenterLoginError(null)
                }
            }

            is WechatCenterLoginResult.Failed -> {
                transition(transactionId, setOf(LoginStage.REQUESTING_WECHAT_LOGIN), LoginStage.SMS_LOGIN)
                val controller = AuthLoginUiController(activity)
                // The error code decides between the high-importance and the normal error display.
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
}
