/*
 * Declares the Retrofit GET that fetches the app configuration wrapped in ApiResponse; the
 * Interceptors annotation names a central base-URL interceptor and an app-config auth interceptor
 * for these calls.
 */
package com.brivelix.web.config

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.AppConfigAuthInterceptor
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor

import retrofit2.http.GET

@Interceptors(
    CentralBaseUrlInterceptor::class,
    AppConfigAuthInterceptor::class,
)
internal interface CenterPubH5ConfigApi {

    @GET("/app-api/phoenix1/app/system/appConfig/get")
    suspend fun centerPubH5Config(): ApiResponse<CenterPubH5ConfigResp>
}
