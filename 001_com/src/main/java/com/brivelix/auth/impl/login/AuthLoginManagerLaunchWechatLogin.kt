/*
 * Runs WeChat login for a transaction on the SMS host. If the flow is cancelled or throws, the
 * request is moved back to SMS login; on an exception the error is also shown on that host.
 */
package com.brivelix.auth.impl.login

import com.brivelix.auth.impl.ui.activity.AuthSmsLoginActivity
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import java.util.concurrent.CancellationException

/**
 * 在短信登录宿主上发起微信登录流程，失败或取消时退回短信登录。
 */
internal suspend fun AuthLoginManager.runWechatLogin(transactionId: String, activity: AuthSmsLoginActivity) {
    try {
        performWechatLogin(transactionId, activity)
    } catch (cancelled: CancellationException) {
        // The request is reverted before rethrowing, so cancellation still propagates.
        transitionWechatRequestBackToSms(transactionId)
        throw cancelled
    } catch (throwable: Exception) {
        val level = QuillLevel.WARN
        val writers: List<QuillWriter> = Quill.selectWriters(level, "AuthLoginManager")
        if (writers.isNotEmpty()) {
            Quill.publish(writers, level, "AuthLoginManager", throwable, "Wechat login flow failed.")
        }
        // After logging, the code reverts to SMS first and then shows the error on the SMS host.
        transitionWechatRequestBackToSms(transactionId)
        AuthLoginUiController(activity).showCenterLoginError(throwable.message)
    }
}
