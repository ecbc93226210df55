/*
 * Forwards the pending bind-mobile context and a JVerify token to AuthLoginManager's binding
 * request, suspending until it returns, and passes its result back unchanged.
 */
package com.brivelix.auth.impl.login

import com.brivelix.auth.impl.model.domain.AuthPendingBindMobileContext

/**
 * 使用 JVerify token 请求中心绑定手机号。
 */
internal suspend fun bindWechatMobileWithJVerifyBindDeferred(
    pendingContext: AuthPendingBindMobileContext,
    token: String,
): AuthLoginManager.OneClickBindCenterResult {
    return AuthLoginManager.requestWechatMobileBindingWithJVerify(pendingContext, token)
}
