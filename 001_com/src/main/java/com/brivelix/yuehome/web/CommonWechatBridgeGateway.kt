/*
 * Implements WechatBridgeGateway as a singleton that forwards every call and both result streams
 * straight to CommonWechat, adding no state or logic of its own.
 */
package com.brivelix.yuehome.web

import com.brivelix.common.wechat.CommonWechat
import kotlinx.coroutines.flow.Flow

/**
 * 默认实现直接委托给基础库公共微信服务。
 */
internal object CommonWechatBridgeGateway : WechatBridgeGateway {

    /**
     * The flow is read once when this object initializes, and that same reference is returned
     * afterwards.
     */
    override val authResults: Flow<CommonWechat.AuthResult> = CommonWechat.authResults

    override val miniProgramResults: Flow<CommonWechat.MiniProgramResult> = CommonWechat.miniProgramResults

    override fun requestAuth(state: String): Boolean = CommonWechat.requestAuth(state)

    override fun shareWebpage(request: CommonWechat.WebpageShareRequest): Boolean {
        return CommonWechat.shareWebpage(request)
    }

    override fun launchMiniProgram(request: CommonWechat.MiniProgramRequest): CommonWechat.LaunchMiniProgramResult {
        return CommonWechat.launchMiniProgram(request)
    }
}
