/*
 * Retrofit suspend endpoints on the tenant side: a paged product list driven by a query map, and a
 * banner list selected by position and an optional channel. Both pass through the tenant base-URL
 * and auth interceptors.
 */
package com.brivelix.home.impl.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.auth.api.network.interceptor.TenantAuthInterceptor
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.TenantBaseUrlInterceptor
import com.brivelix.home.impl.model.transmit.resp.HomeOperationBannerResp
import com.brivelix.home.impl.model.transmit.resp.HomeProductResp
import com.brivelix.home.impl.model.transmit.resp.PagerResp
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

@Interceptors(
    TenantBaseUrlInterceptor::class,
    TenantAuthInterceptor::class,
)
interface HomeTenantApi {
    @GET("/app-api/product/spu/app/page")
    suspend fun getHomeProductPage(
        @QueryMap queries: Map<String, String>,
    ): ApiResponse<PagerResp<HomeProductResp>>

    @GET("/app-api/promotion/banner/list")
    suspend fun getTenantBanners(
        @Query("position") position: Int,
        @Query("channelId") channelId: Long?,
    ): ApiResponse<List<HomeOperationBannerResp>>

    companion object {
        const val TENANT_BANNER_POSITION: Int = 101
    }
}
