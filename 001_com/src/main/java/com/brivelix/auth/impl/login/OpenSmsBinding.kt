/*
 * Opens the SMS mobile-binding screen for a transaction, guarded by a stage transition into
 * SMS_BINDING. It returns false without opening anything when the transaction is not in the
 * binding-starting or closing-one-click-binding stage. If starting the activity throws, the
 * failure is logged and the stage is moved back to BINDING_STARTING, so a later attempt can pass
 * the guard again.
 */
package com.brivelix.auth.impl.login

import android.app.Activity
import com.brivelix.auth.impl.login.AuthLoginManager.LoginStage
import com.brivelix.auth.impl.ui.activity.AuthBindMobileActivity
import com.brivelix.auth.impl.ui.activity.AuthSmsLoginActivity
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel

internal fun openSmsBindingScreen(
    transactionId: String,
    activity: Activity,
    sessionId: String,
): Boolean {
    if (!AuthLoginManager.transition(
            transactionId,
            setOf(
                LoginStage.BINDING_STARTING,
                LoginStage.CLOSING_ONE_CLICK_BINDING,
            ),
            LoginStage.SMS_BINDING,
        )
    ) {
        return false
    }
    // Any throwable from building the intent or starting the activity becomes false through
    // getOrDefault.
    val opened = runCatching {
        val intent = AuthBindMobileActivity.createIntent(activity, sessionId)
        activity.startActivity(intent)
        true
    }.onFailure { throwable ->
        val writers = Quill.selectWriters(QuillLevel.WARN, "AuthLoginManager")
        if (writers.isNotEmpty()) {
            Quill.publish(
                writers,
                QuillLevel.WARN,
                "AuthLoginManager",
                throwable,
                "Start SMS bind-mobile page failed.",
            )
        }
    }.getOrDefault(false)
    if (opened) {
        (activity as? AuthSmsLoginActivity)?.finishFromCoordinator()
    } else {
        // The page could not be opened, so return to the binding-starting stage.
        AuthLoginManager.transition(
            transactionId,
            setOf(LoginStage.SMS_BINDING),
            LoginStage.BINDING_STARTING,
        )
    }
    return opened
}
