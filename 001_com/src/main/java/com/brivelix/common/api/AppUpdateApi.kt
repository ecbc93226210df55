/*
 * Declares a Retrofit service with one suspending POST. It sends an AppUpdateCheckReq body to the
 * version check-update path and returns an ApiResponse wrapping AppUpdateCheckResp.
 */
package com.brivelix.common.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.model.transmit.req.AppUpdateCheckReq
import com.brivelix.common.model.transmit.resp.AppUpdateCheckResp
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Only the central base-URL interceptor is declared here, without the auth interceptor that the
 * app-config API adds.
 */
@Interceptors(
    CentralBaseUrlInterceptor::class
)
interface AppUpdateApi {

    companion object {
        const val CHECK_UPDATE_PATH = "/app-api/brivelixApp/version/checkUpdate"
    }

    @POST(CHECK_UPDATE_PATH)
    suspend fun checkUpdate(
        @Body request: AppUpdateCheckReq
    ): ApiResponse<AppUpdateCheckResp>
}
