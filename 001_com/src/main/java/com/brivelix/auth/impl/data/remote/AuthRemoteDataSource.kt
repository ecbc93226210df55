/*
 * Wraps the center-auth API with one suspend method per login or mobile-binding flow. Each method
 * trims its string inputs, builds the matching request object and returns the API response
 * unchanged. The API client is created on the first call of any method and then shared by all of
 * them. No other state is held, so the methods can be called in any order.
 */
package com.brivelix.auth.impl.data.remote

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.auth.impl.api.CenterAuthApi
import com.brivelix.auth.impl.model.transmit.req.JVerifyBindMobileReq
import com.brivelix.auth.impl.model.transmit.req.JVerifyLoginReq
import com.brivelix.auth.impl.model.transmit.req.SendSmsCodeReq
import com.brivelix.auth.impl.model.transmit.req.SmsLoginReq
import com.brivelix.auth.impl.model.transmit.req.SmsLoginV2Req
import com.brivelix.auth.impl.model.transmit.req.WechatLoginReq
import com.brivelix.auth.impl.model.transmit.resp.CenterAuthTokenResp

internal class AuthRemoteDataSource {

    /**
     * Built by ApiFactory on first access; Kotlin's default lazy is synchronized, so concurrent
     * first calls still get one instance.
     */
    private val centerAuthApi: CenterAuthApi by lazy { ApiFactory.create(CenterAuthApi::class) }

    /**
     * Trimming drops surrounding whitespace from pasted input, e.g. " 12345 " is sent as "12345".
     */
    suspend fun sendLoginSmsCode(mobile: String): com.brivelix.common.model.transmit.ApiResponse<Any> {
        return centerAuthApi.sendSmsCode(
            SendSmsCodeReq(
                scene = "1",
                mobile = mobile.trim()
            )
        )
    }

    /**
     * Sends the same request as sendLoginSmsCode, scene "1" with the trimmed mobile.
     */
    suspend fun sendBindMobileSmsCode(mobile: String): com.brivelix.common.model.transmit.ApiResponse<Any> {
        return centerAuthApi.sendSmsCode(
            SendSmsCodeReq(
                scene = "1",
                mobile = mobile.trim()
            )
        )
    }

    suspend fun loginWithSmsCode(
        mobile: String,
        code: String
    ): com.brivelix.common.model.transmit.ApiResponse<CenterAuthTokenResp> {
        return centerAuthApi.loginWithSmsCode(
            SmsLoginReq(
                mobile = mobile.trim(),
                code = code.trim()
            )
        )
    }

    suspend fun loginWithWechatCode(
        code: String
    ): com.brivelix.common.model.transmit.ApiResponse<CenterAuthTokenResp> {
        return centerAuthApi.loginWithWechatCodeV2(
            WechatLoginReq(
                code = code.trim()
            )
        )
    }

    /**
     * Uses the V2 SMS login so that one request carries the SMS check together with the
     * third-party type "WECHAT" and the trimmed WeChat code.
     */
    suspend fun bindWechatMobileWithSmsCode(
        wechatCode: String,
        mobile: String,
        code: String
    ): com.brivelix.common.model.transmit.ApiResponse<CenterAuthTokenResp> {
        return centerAuthApi.loginWithSmsCodeV2(
            SmsLoginV2Req(
                mobile = mobile.trim(),
                code = code.trim(),
                thirdPartyType = "WECHAT",
                thirdPartyCode = wechatCode.trim()
            )
        )
    }

    /**
     * The token is trimmed and sent as the only field of the request.
     */
    suspend fun loginWithJVerify(
        token: String
    ): com.brivelix.common.model.transmit.ApiResponse<CenterAuthTokenResp> {
        return centerAuthApi.loginWithJVerify(
            JVerifyLoginReq(
                token = token.trim()
            )
        )
    }

    /**
     * Sends the same "WECHAT" third-party fields as bindWechatMobileWithSmsCode, but proves the
     * mobile with the JVerify token instead of an SMS code.
     */
    suspend fun bindWechatMobileWithJVerify(
        wechatCode: String,
        token: String
    ): com.brivelix.common.model.transmit.ApiResponse<CenterAuthTokenResp> {
        return centerAuthApi.bindMobileWithJVerifyV2(
            JVerifyBindMobileReq(
                token = token.trim(),
                thirdPartyType = "WECHAT",
                thirdPartyCode = wechatCode.trim()
            )
        )
    }

}
