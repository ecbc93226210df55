/*
 * Declares the Retrofit endpoint that lists live banners, with the interface marked for the tenant
 * base-URL and tenant auth interceptor classes.
 */
package com.brivelix.popup.impl.live.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.auth.api.network.interceptor.TenantAuthInterceptor
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.TenantBaseUrlInterceptor
import com.brivelix.popup.impl.model.transmit.resp.LiveBannerResp
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 直播横幅入口接口。
 */
@Interceptors(TenantBaseUrlInterceptor::class, TenantAuthInterceptor::class)
interface LiveBannerApi {
    /**
     * Callers that omit position get LIVE_BANNER_POSITION, so the request is sent with position=7,
     * and the reply wraps a list of live banner responses.
     */
    @GET("/app-api/promotion/banner/list-app")
    suspend fun listLiveBanners(
        @Query("position") position: Int = LIVE_BANNER_POSITION,
    ): ApiResponse<List<LiveBannerResp>>

    companion object {
        const val LIVE_BANNER_POSITION: Int = 7
    }
}
