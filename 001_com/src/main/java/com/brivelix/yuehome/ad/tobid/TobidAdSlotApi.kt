/*
 * Declares the Retrofit endpoint that fetches an ad slot's config, with query parameters passed as
 * a map and the body wrapped in ApiResponse.
 */
package com.brivelix.yuehome.ad.tobid

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.AppConfigAuthInterceptor
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import retrofit2.http.GET
import retrofit2.http.QueryMap

@Interceptors(CentralBaseUrlInterceptor::class, AppConfigAuthInterceptor::class)
interface TobidAdSlotApi {

    @GET("/app-api/ad-center/slot/get-config")
    suspend fun getConfig(@QueryMap queries: Map<String, String>): ApiResponse<TobidAdSlotInfo>
}
