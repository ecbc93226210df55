/*
 * Retrofit declaration of the no-token list endpoint, returning strings wrapped in ApiResponse and
 * sent through CentralBaseUrlInterceptor.
 */
package com.brivelix.web.cookie

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import retrofit2.http.GET

@Interceptors(CentralBaseUrlInterceptor::class)
interface WebRemoteOpsConfigApi {
    @GET("/app-api/phoenix1/app/system/appConfig/no-token-list")
    suspend fun noTokenList(): ApiResponse<List<String>>
}
