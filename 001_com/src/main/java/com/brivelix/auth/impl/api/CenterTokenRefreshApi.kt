/*
 * Declares one suspend POST that sends the central refresh token as a URL-encoded query parameter
 * with no body and returns a fresh CenterAuthTokenResp. No @Interceptors annotation is declared on
 * this interface.
 */
package com.brivelix.auth.impl.api

import com.brivelix.auth.impl.model.transmit.resp.CenterAuthTokenResp
import com.brivelix.common.model.transmit.ApiResponse
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 中心 token 刷新 Retrofit 接口。
 */
internal interface CenterTokenRefreshApi {

    @POST(REFRESH_TOKEN_PATH)
    suspend fun refreshToken(
        @Query("refreshToken") refreshToken: String
    ): ApiResponse<CenterAuthTokenResp>

    companion object {
        const val REFRESH_TOKEN_PATH = "/app-api/system/center-user/refresh-token"
    }
}
