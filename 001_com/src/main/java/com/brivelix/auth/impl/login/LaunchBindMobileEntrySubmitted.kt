/*
 * Starts JVerify bind-mobile authorization with the user's privacy choice and returns whether it
 * started; the later result goes to handleOneClickBindResult with the captured transaction and
 * session ids.
 */
package com.brivelix.auth.impl.login

import android.app.Activity
import com.brivelix.auth.impl.oneclick.JVerifyOneClickProvider

/**
 * 启动绑定手机号授权入口，并把授权结果交回登录管理器处理。
 */
internal fun launchBindMobileEntrySubmitted(
    activity: Activity,
    privacyAccepted: Boolean,
    transactionId: String,
    sessionId: String,
): Boolean {
    return JVerifyOneClickProvider.startBindMobile(
        activity = activity,
        privacyAccepted = privacyAccepted,
        onResult = { result ->
            AuthLoginManager.handleOneClickBindResult(
                transactionId = transactionId,
                sessionId = sessionId,
                result = result,
            )
        },
    )
}
