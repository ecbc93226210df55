/*
 * Starts SMS login for a transaction after two guards. An activity that is finishing or destroyed
 * gives NoUsableActivity. A transaction outside the starting, restarting, one-click or
 * closing-one-click stages gives AlreadyInProgress.
 */
package com.brivelix.auth.impl.login

import android.app.Activity
import com.brivelix.auth.api.model.AuthLoginLaunchResult
import com.brivelix.auth.impl.login.AuthLoginManager.LoginStage

internal fun openSmsLogin(activity: Activity, transactionId: String): AuthLoginLaunchResult {
    if (activity.isFinishing || activity.isDestroyed) {
        return AuthLoginLaunchResult.NoUsableActivity
    }
    if (
        !AuthLoginManager.transition(
            transactionId,
            setOf(
                LoginStage.STARTING,
                LoginStage.RESTARTING,
                LoginStage.ONE_CLICK_LOGIN,
                LoginStage.CLOSING_ONE_CLICK,
            ),
            LoginStage.SMS_LOGIN,
        )
    ) {
        return AuthLoginLaunchResult.AlreadyInProgress
    }
    // The stage is already SMS_LOGIN at this point, and the manager's launch decides the returned
    // result.
    return AuthLoginManager.startSmsLoginActivity(activity, transactionId)
}
