/*
 * Reacts to each login-state change by clearing the WeChat operation once the pending request no
 * longer belongs to the current account; the emitted state itself is never read.
 */
package com.brivelix.user.impl.viewmodel

import com.brivelix.auth.api.model.AuthLoginState
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听全局登录状态变化，若当前微信绑定请求不再属于当前账号则清除微信操作。
 */
internal class AuthLoginStateCollector(
    private val viewModel: UserMineViewModel
) : FlowCollector<AuthLoginState> {

    override suspend fun emit(value: AuthLoginState) {
        val request = viewModel.pendingWechatRequest ?: return
        if (!viewModel.isCurrentWechatAccount(request)) {
            viewModel.clearWechatOperation()
        }
    }
}
