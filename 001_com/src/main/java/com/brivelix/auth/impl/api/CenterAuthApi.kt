/*
 * Declares the suspend Retrofit endpoints for central sign-in: SMS-code login in two request
 * shapes, JVerify login, WeChat login, sending an SMS code, and binding a mobile number through
 * JVerify. Each method POSTs its request object as the body. Every method except sendSmsCode
 * returns a CenterAuthTokenResp wrapped in ApiResponse. Unlike CenterTenantAuthApi, the
 * @Interceptors list here names only CentralBaseUrlInterceptor, without CentralAuthInterceptor.
 */
package com.brivelix.auth.impl.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.auth.impl.model.transmit.req.JVerifyBindMobileReq
import com.brivelix.auth.impl.model.transmit.req.JVerifyLoginReq
import com.brivelix.auth.impl.model.transmit.req.SendSmsCodeReq
import com.brivelix.auth.impl.model.transmit.req.SmsLoginReq
import com.brivelix.auth.impl.model.transmit.req.SmsLoginV2Req
import com.brivelix.auth.impl.model.transmit.req.WechatLoginReq
import com.brivelix.auth.impl.model.transmit.resp.CenterAuthTokenResp
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 中心鉴权 Retrofit 接口。
 */
@Interceptors(CentralBaseUrlInterceptor::class)
internal interface CenterAuthApi {

    @POST(SMS_LOGIN_PATH)
    suspend fun loginWithSmsCode(@Body request: SmsLoginReq): ApiResponse<CenterAuthTokenResp>

    /**
     * SMS login has two separate endpoints with distinct request types, and both return the same
     * token response type.
     */
    @POST(SMS_LOGIN_V2_PATH)
    suspend fun loginWithSmsCodeV2(@Body request: SmsLoginV2Req): ApiResponse<CenterAuthTokenResp>

    @POST(JVERIFY_LOGIN_PATH)
    suspend fun loginWithJVerify(@Body request: JVerifyLoginReq): ApiResponse<CenterAuthTokenResp>

    @POST(WECHAT_LOGIN_V2_PATH)
    suspend fun loginWithWechatCodeV2(@Body request: WechatLoginReq): ApiResponse<CenterAuthTokenResp>

    /**
     * Sending an SMS code returns no typed payload, so callers can only inspect the ApiResponse
     * wrapper.
     */
    @POST(SEND_SMS_CODE_PATH)
    suspend fun sendSmsCode(@Body request: SendSmsCodeReq): ApiResponse<Any>

    @POST(JVERIFY_BIND_MOBILE_V2_PATH)
    suspend fun bindMobileWithJVerifyV2(@Body request: JVerifyBindMobileReq): ApiResponse<CenterAuthTokenResp>

    /**
     * These paths start with a slash, so Retrofit resolves them against the host of the base URL
     * and drops any path segment the base URL carries.
     */
    companion object {
        const val SMS_LOGIN_PATH = "/app-api/phoenix1/usercenter/center-user/sms-login"
        const val SMS_LOGIN_V2_PATH = "/app-api/phoenix1/usercenter/center-user/sms-login-v2"
        const val JVERIFY_LOGIN_PATH = "/app-api/phoenix1/usercenter/jpush/login"
        const val WECHAT_LOGIN_V2_PATH = "/app-api/phoenix1/usercenter/center-user/social-app-login-v2"
        const val SEND_SMS_CODE_PATH = "/app-api/phoenix1/usercenter/center-user/send-sms-code"
        const val JVERIFY_BIND_MOBILE_V2_PATH = "/app-api/phoenix1/usercenter/center-user/jg-bind-mobile-v2"
    }
}
