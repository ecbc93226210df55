/*
 * Waits for the one-click binding page to resume, then finishes the SMS host only if the same
 * transaction is still in the binding stage for this session.
 */
package com.brivelix.auth.impl.login

/**
 * 等待一键登录绑定页进入前台后，结束短信登录宿主。
 */
internal suspend fun AuthLoginManager.observeOneClickBindingPageLaunch(transactionId: String, bindSessionId: String) {
    val bindingActivity = awaitOneClickBindingPageResumed(
        transactionId = transactionId,
        sessionId = bindSessionId,
    ) ?: return
    // Checked under transactionLock; a null active transaction yields false.
    val canDismissHost = synchronized(transactionLock) {
        activeTransaction?.let { transaction ->
            transaction.id == transactionId &&
                transaction.stage == AuthLoginManager.LoginStage.ONE_CLICK_BINDING &&
                transaction.pendingBindSessionId == bindSessionId &&
                bindingActivity.javaClass.name == "cn.jiguang.verifysdk.CtLoginActivity"
        } == true
    }
    if (canDismissHost) {
        finishSmsLoginHost(transactionId)
    }
}
