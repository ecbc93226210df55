/*
 * Consumes the result of the one-click login page for a transaction and ignores it unless the
 * transaction is still in ONE_CLICK_LOGIN. A token moves the stage to REQUESTING_ONE_CLICK_LOGIN
 * and is sent to the login center. The outcome is then shown through AuthLoginUiController before
 * the transaction completes. An SMS request or a failure closes the one-click page and opens SMS
 * login, while cancellation only completes the transaction. Other exceptions are logged, shown as
 * a center-login error and also complete the transaction; coroutine cancellation propagates.
 */
package com.brivelix.auth.impl.login

import android.app.Activity
import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.auth.impl.R
import com.brivelix.auth.impl.model.oneclick.AuthOneClickLoginResult
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import java.util.concurrent.CancellationException

/**
 * 消费一键登录结果，仅在一键登录阶段处理。
 */
internal suspend fun handleOneClickResultBody(
    transactionId: String,
    result: AuthOneClickLoginResult,
    activity: Activity,
    authorizationActivity: Activity?,
) {
    val transaction = AuthLoginManager.currentTransaction(transactionId)
    // A null transaction also fails this check, so late or repeated results are dropped.
    if (transaction?.stage != AuthLoginManager.LoginStage.ONE_CLICK_LOGIN) {
        return
    }
    try {
        when (result) {
            is AuthOneClickLoginResult.Success -> {
                // If this transition takes effect, a repeated result that arrives during the
                // center call fails the stage check above.
                AuthLoginManager.transition(
                    transactionId = transactionId,
                    expected = setOf(AuthLoginManager.LoginStage.ONE_CLICK_LOGIN),
                    target = AuthLoginManager.LoginStage.REQUESTING_ONE_CLICK_LOGIN,
                )
                when (val centerResult = AuthLoginManager.loginCenter(activity, result.token)) {
                    AuthLoginManager.CenterLoginResult.Succeeded -> {
                        AuthLoginUiController(activity).showLoginMessage(
                            message = activity.getString(R.string.auth_one_click_login_success),
                            tone = UiMessageTone.SUCCESS,
                        )
                    }

                    is AuthLoginManager.CenterLoginResult.Failed -> {
                        AuthLoginUiController(activity).showCenterLoginError(centerResult.message)
                    }
                }
                // Reached after either center outcome, so the transaction ends whether login
                // succeeded or failed.
                AuthLoginManager.completeTransaction(transactionId)
            }

            AuthOneClickLoginResult.UseSmsLogin -> {
                AuthLoginManager.closeOneClickAndOpenSms(
                    transactionId = transactionId,
                    authorizationActivity = authorizationActivity,
                )
            }

            AuthOneClickLoginResult.Cancelled -> {
                AuthLoginManager.completeTransaction(transactionId)
            }

            is AuthOneClickLoginResult.Failed -> {
                val writers = Quill.selectWriters(QuillLevel.WARN, "AuthLoginManager")
                if (writers.isNotEmpty()) {
                    // 构造日志内容失败时改为记录构造异常
                    val logMessage = try {
                        "One-click authorization failed, use SMS login. message=${result.message}"
                    } catch (supplierError: Throwable) {
                        Quill.publish(
                            writers,
                            QuillLevel.WARN,
                            "AuthLoginManager",
                            Quill.preserveOriginalThrowable(supplierError, null),
                            Quill.messageSupplierFailureMessage(null),
                        )
                        // Null marks that the log line could not be built, which skips the normal
                        // publish below.
                        null
                    }
                    if (logMessage != null) {
                        Quill.publish(writers, QuillLevel.WARN, "AuthLoginManager", null, logMessage)
                    }
                }
                // The failure is only logged; the user is still sent to SMS login rather than
                // shown an error.
                AuthLoginManager.closeOneClickAndOpenSms(
                    transactionId = transactionId,
                    authorizationActivity = authorizationActivity,
                )
            }
        }
    } catch (throwable: CancellationException) {
        // Rethrown so that a cancelled coroutine is not reported to the user as a login error.
        throw throwable
    } catch (throwable: Exception) {
        val writers = Quill.selectWriters(QuillLevel.WARN, "AuthLoginManager")
        if (writers.isNotEmpty()) {
            Quill.publish(
                writers,
                QuillLevel.WARN,
                "AuthLoginManager",
                throwable,
                "Handle one-click login result failed.",
            )
        }
        // The exception message may be null. The transaction is then completed, as on the
        // cancelled and center-result paths.
        AuthLoginUiController(activity).showCenterLoginError(throwable.message)
        AuthLoginManager.completeTransaction(transactionId)
    }
}
