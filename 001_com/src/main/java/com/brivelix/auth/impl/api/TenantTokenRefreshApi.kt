/*
 * Declares one suspend POST that renews a tenant token and returns a TenantAuthTokenResp inside
 * ApiResponse.
 */
package com.brivelix.auth.impl.api

import com.brivelix.auth.impl.model.transmit.resp.TenantAuthTokenResp
import com.brivelix.common.model.transmit.ApiResponse
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 租户 token 刷新 Retrofit 接口。
 */
internal interface TenantTokenRefreshApi {

    /**
     * The caller passes the tenant id and the Authorization value as headers on each call, because
     * this interface declares no interceptors. The gateway-check header is added to every request,
     * and the refresh token travels as a query parameter.
     */
    @Headers("X-Brivelix-Check-Tenant-Gateway: true")
    @POST(REFRESH_TOKEN_PATH)
    suspend fun refreshToken(
        @Header("tenant-id") tenantId: String,
        @Header("Authorization") authorization: String,
        @Query("refreshToken") refreshToken: String
    ): ApiResponse<TenantAuthTokenResp>

    companion object {
        const val REFRESH_TOKEN_PATH = "/app-api/member/auth/refresh-token"
    }
}
