/*
 * Restarts login for a transaction once its host activity has resumed, first showing an optional
 * error message. Failure paths complete the transaction: no resumed host, a launch that did not
 * start, cancellation, or an exception. An id that is no longer current returns at once and leaves
 * everything untouched.
 */
package com.brivelix.auth.impl.login

import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.auth.api.model.AuthLoginLaunchResult
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import java.util.concurrent.CancellationException

/**
 * 等待登录宿主恢复后重新发起登录流程，必要时先展示提示消息。
 */
internal suspend fun AuthLoginManager.restartLogin(transactionId: String, message: String?) {
    try {
        val transaction = currentTransaction(transactionId) ?: return
        val activity = awaitLoginHostResumed(transaction)
        // With no resumed host there is nowhere to show UI, so the code only logs a warning and
        // closes the transaction.
        if (activity == null) {
            val level = QuillLevel.WARN
            val writers: List<QuillWriter> = Quill.selectWriters(level, "AuthLoginManager")
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, "AuthLoginManager", null, "Restart login failed: original host is unavailable.")
            }
            completeTransaction(transactionId)
            return
        }
        // Null or blank messages are skipped.
        message?.takeIf { it.isNotBlank() }?.let {
            AuthLoginUiController(activity).showLoginMessage(it, tone = UiMessageTone.ERROR)
        }
        val result = launchLoginEntry(transactionId, activity)
        // A message is passed only when the result is Failed; any other result that did not start
        // passes null.
        if (!result.started) {
            val controller = AuthLoginUiController(activity)
            controller.showCenterLoginError((result as? AuthLoginLaunchResult.Failed)?.message)
            completeTransaction(transactionId)
        }
    } catch (cancelled: CancellationException) {
        // The transaction is completed before rethrowing, so cancellation still propagates and the
        // transaction is not left open.
        completeTransaction(transactionId)
        throw cancelled
    } catch (throwable: Exception) {
        val level = QuillLevel.WARN
        val writers: List<QuillWriter> = Quill.selectWriters(level, "AuthLoginManager")
        if (writers.isNotEmpty()) {
            Quill.publish(writers, level, "AuthLoginManager", throwable, "Restart login after binding failed.")
        }
        // The error is shown only if the transaction still has an origin activity.
        transactionOriginActivity(transactionId)?.let { activity ->
            AuthLoginUiController(activity)
                .showCenterLoginError(throwable.message)
        }
        completeTransaction(transactionId)
    }
}
