/*
 * Runs the one-click WeChat login for a transaction and decides where the user lands if it fails.
 * Cancellation completes the transaction and is rethrown. Any other exception shows an error, and
 * the transaction goes back to the one-click page if it is still starting WeChat.
 */
package com.brivelix.auth.impl.login

import android.app.Activity
import com.brivelix.quill.Quill
import java.util.concurrent.CancellationException

internal suspend fun wechatLoginFromOneClick(
    transactionId: String,
    originActivity: Activity,
    authorizationActivity: Activity,
) {
    try {
        AuthLoginManager.performOneClickWechatLogin(
            transactionId,
            originActivity,
            authorizationActivity,
        )
    } catch (e: CancellationException) {
        AuthLoginManager.completeTransaction(transactionId)
        // Rethrown so the coroutine's cancellation still propagates after cleanup.
        throw e
    } catch (e: Exception) {
        Quill.warn<AuthLoginManager>("Wechat login from one-click page failed.", e)
        // Return to the one-click page if the transaction was still starting Wechat login.
        val resumedOrigin = AuthLoginManager.transition(
            transactionId,
            setOf(AuthLoginManager.LoginStage.STARTING_WECHAT),
            AuthLoginManager.LoginStage.ONE_CLICK_LOGIN,
        )
        // When the stage moved back to ONE_CLICK_LOGIN, the error shows on the authorization
        // activity; otherwise it shows on the origin activity.
        AuthLoginUiController(if (resumedOrigin) authorizationActivity else originActivity)
            .showCenterLoginError(e.message)
        // A resumed transaction stays open on the one-click page, so only an unresumed one is
        // completed.
        if (!resumedOrigin) {
            AuthLoginManager.completeTransaction(transactionId)
        }
    }
}
