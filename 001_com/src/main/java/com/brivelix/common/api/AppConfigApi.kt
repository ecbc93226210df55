/*
 * Declares a Retrofit service with one suspending POST. It sends an AppConfigReq body to the
 * app-config path and returns an ApiResponse wrapping AppConfigResp.
 */
package com.brivelix.common.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.model.transmit.req.AppConfigReq
import com.brivelix.common.model.transmit.resp.AppConfigResp
import com.brivelix.common.network.interceptor.AppConfigAuthInterceptor
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * CentralBaseUrlInterceptor and AppConfigAuthInterceptor are declared for this interface, in this
 * order. The update-check API declares only the first.
 */
@Interceptors(
    CentralBaseUrlInterceptor::class,
    AppConfigAuthInterceptor::class
)
interface AppConfigApi {

    companion object {
        const val APP_CONFIG_PATH = "/app-api/brivelixApp/config/appConfig"
    }

    @POST(APP_CONFIG_PATH)
    suspend fun appConfig(
        @Body request: AppConfigReq
    ): ApiResponse<AppConfigResp>
}
