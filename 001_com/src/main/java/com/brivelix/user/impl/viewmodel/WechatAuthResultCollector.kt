/*
 * Passes a WeChat auth result through three guards, then stores it, cancels its timeout job and
 * hands it to consumePendingWechatResult.
 */
package com.brivelix.user.impl.viewmodel

import com.brivelix.common.wechat.CommonWechat
import kotlinx.coroutines.flow.FlowCollector

/**
 * 收集微信授权客户端返回结果，并在活动请求仍有效时交给提交流程处理。
 *
 * 只有当结果中的 state 与当前请求一致、且没有正在进行的提交任务时，才会保存结果、取消授权超时任务并消费授权码。
 */
internal class WechatAuthResultCollector(
    private val viewModel: UserMineViewModel
) : FlowCollector<CommonWechat.AuthResult> {

    override suspend fun emit(value: CommonWechat.AuthResult) {
        val request = viewModel.pendingWechatRequest ?: return
        if (value.state != request.state) return
        // A result that arrives during an active submission is dropped here rather than stored for
        // later.
        if (viewModel.wechatSubmissionJob?.isActive == true) return
        viewModel.pendingWechatResult = value
        viewModel.wechatAuthTimeoutJob?.cancel()
        viewModel.consumePendingWechatResult()
    }
}
