/*
 * Starts one-click login on the entry host and routes both provider callbacks back into the
 * manager, each tagged with the transaction id and the launching activity.
 */
package com.brivelix.auth.impl.login

import android.app.Activity
import com.brivelix.auth.impl.model.oneclick.AuthOneClickLoginResult
import com.brivelix.auth.impl.oneclick.JVerifyOneClickProvider

/**
 * 在登录入口宿主发起一键登录流程。
 */
internal suspend fun AuthLoginManager.launchLoginEntrySubmitted(
    activity: Activity,
    transactionId: String,
): Boolean {
    // Returns the Boolean from startLogin unchanged.
    return JVerifyOneClickProvider.startLogin(
        activity = activity,
        onUseWechatLogin = { originActivity: Activity ->
            startWechatLoginFromOneClick(transactionId, activity, originActivity)
        },
        onResult = { result: AuthOneClickLoginResult, originActivity: Activity? ->
            handleOneClickResult(transactionId, activity, originActivity, result)
        },
    )
}
