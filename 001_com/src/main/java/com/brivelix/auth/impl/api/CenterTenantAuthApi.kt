/*
 * Declares one suspend Retrofit POST that sends a TenantAuthReq as the body and returns a
 * TenantAuthTokenResp inside ApiResponse.
 */
package com.brivelix.auth.impl.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.auth.api.network.interceptor.CentralAuthInterceptor
import com.brivelix.auth.impl.model.transmit.req.TenantAuthReq
import com.brivelix.auth.impl.model.transmit.resp.TenantAuthTokenResp
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 中心租户鉴权 Retrofit 接口。
 */
@Interceptors(CentralBaseUrlInterceptor::class, CentralAuthInterceptor::class)
internal interface CenterTenantAuthApi {

    @POST(TENANT_AUTH_PATH)
    suspend fun authorizeTenant(
        @Body request: TenantAuthReq
    ): ApiResponse<TenantAuthTokenResp>

    companion object {
        const val TENANT_AUTH_PATH = "/app-api/phoenix1/usercenter/center-user/user-tenant-auth"
    }
}
