/*
 * Consumes the outcome of the one-click binding page for one transaction and session. It first
 * cancels the page-level awaiter, then acts only while the transaction is still in
 * ONE_CLICK_BINDING, sending each result kind to its own AuthLoginManager call. Coroutine
 * cancellation is rethrown; any other exception is logged at WARN and the binding is restarted.
 */
package com.brivelix.auth.impl.login

import com.brivelix.auth.impl.model.oneclick.AuthOneClickBindResult
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import java.util.concurrent.CancellationException

/**
 * 消费绑定页结果：先取消页面级等待器，仅在一键绑定阶段按结果分派。
 */
internal suspend fun handleOneClickBindResultBody(
    transactionId: String,
    sessionId: String,
    result: AuthOneClickBindResult,
) {
    // Done before the stage check, so the awaiter is released even when the result is then
    // ignored.
    AuthLoginManager.cancelOneClickBindingPageAwaiter(
        transactionId = transactionId,
        sessionId = sessionId,
    )
    val transaction = AuthLoginManager.currentTransaction(transactionId)
    // A missing transaction gives a null stage, which also fails this check, so late or repeated
    // results return without effect.
    if (transaction?.stage != AuthLoginManager.LoginStage.ONE_CLICK_BINDING) {
        return
    }
    try {
        when (result) {
            is AuthOneClickBindResult.Success -> {
                AuthLoginManager.requestOneClickBinding(
                    transactionId = transactionId,
                    sessionId = sessionId,
                    token = result.token,
                )
            }

            AuthOneClickBindResult.UseSmsBinding -> {
                AuthLoginManager.closeOneClickBindingAndOpenSms(
                    transactionId = transactionId,
                    sessionId = sessionId,
                )
            }

            AuthOneClickBindResult.Cancelled -> {
                AuthLoginManager.cancelOneClickBinding(
                    transactionId = transactionId,
                    sessionId = sessionId,
                )
            }

            is AuthOneClickBindResult.Failed -> {
                AuthLoginManager.retryAfterOneClickAuthorizationFailure(
                    transactionId = transactionId,
                    sessionId = sessionId,
                    message = result.message,
                )
            }
        }
    } catch (throwable: CancellationException) {
        // Rethrown so that cancelling the calling coroutine is not treated as a binding failure
        // and does not lead to a restart.
        throw throwable
    } catch (throwable: Exception) {
        val writers = Quill.selectWriters(QuillLevel.WARN, "AuthLoginManager")
        if (writers.isNotEmpty()) {
            Quill.publish(
                writers,
                QuillLevel.WARN,
                "AuthLoginManager",
                throwable,
                "Handle one-click binding result failed.",
            )
        }
        // The restart is given the three binding stages as expected; the exception message is
        // passed as it is and may be null.
        AuthLoginManager.restartAfterOneClickBinding(
            transactionId = transactionId,
            sessionId = sessionId,
            expectedStages = setOf(
                AuthLoginManager.LoginStage.ONE_CLICK_BINDING,
                AuthLoginManager.LoginStage.CLOSING_ONE_CLICK_BINDING,
                AuthLoginManager.LoginStage.REQUESTING_ONE_CLICK_BINDING,
            ),
            message = throwable.message,
        )
    }
}
