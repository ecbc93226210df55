/*
 * Hands the flow over to SMS login by asking AuthLoginManager to start the SMS activity for the
 * same transaction id, returning its launch result.
 */
package com.brivelix.auth.impl.login

import android.app.Activity
import com.brivelix.auth.api.model.AuthLoginLaunchResult

/**
 * 切换到短信登录并返回启动结果。
 */
internal fun handOffOneClickToSmsLaunchResult(
    authorizationActivity: Activity,
    transactionId: String,
): AuthLoginLaunchResult {
    return AuthLoginManager.startSmsLoginActivity(authorizationActivity, transactionId)
}
