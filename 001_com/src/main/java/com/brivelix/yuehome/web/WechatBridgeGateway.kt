package com.brivelix.yuehome.web

import com.brivelix.common.wechat.CommonWechat
import kotlinx.coroutines.flow.Flow

/**
 * 微信能力访问接口。
 *
 * 提供请求授权、拉起分享和跳转小程序的能力。
 */
interface WechatBridgeGateway {

    /** 微信授权结果。 */
    val authResults: Flow<CommonWechat.AuthResult>

    /** 小程序跳转结果。 */
    val miniProgramResults: Flow<CommonWechat.MiniProgramResult>

    /** 请求微信授权。 */
    fun requestAuth(state: String): Boolean

    /** 拉起微信网页分享。 */
    fun shareWebpage(request: CommonWechat.WebpageShareRequest): Boolean

    /** 拉起微信小程序。 */
    fun launchMiniProgram(request: CommonWechat.MiniProgramRequest): CommonWechat.LaunchMiniProgramResult
}
