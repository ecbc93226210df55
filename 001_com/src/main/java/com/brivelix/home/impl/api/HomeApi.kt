/*
 * Retrofit suspend endpoints for home operation config, feed tabs, feed tab contents and the live
 * page, each wrapped in ApiResponse. The interface-level annotation puts every call through the
 * central base-URL and auth interceptors, unlike HomeTenantApi, which uses the tenant ones.
 */
package com.brivelix.home.impl.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.auth.api.network.interceptor.CentralAuthInterceptor
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import com.brivelix.home.impl.model.transmit.resp.FeedTabContentResp
import com.brivelix.home.impl.model.transmit.resp.HomeLivePageContentResp
import com.brivelix.home.impl.model.transmit.resp.HomeOperationConfigResp
import com.brivelix.home.impl.model.transmit.resp.HomeTabResp
import com.brivelix.home.impl.model.transmit.resp.PagerResp
import retrofit2.http.GET
import retrofit2.http.QueryMap

@Interceptors(
    CentralBaseUrlInterceptor::class,
    CentralAuthInterceptor::class,
)
interface HomeApi {
    /**
     * The leading slash makes Retrofit resolve each path from the host root of the base URL,
     * ignoring any base path.
     */
    @GET("/app-api/phoenix1/promotion/home-operation/config")
    suspend fun getHomeOperationConfig(): ApiResponse<HomeOperationConfigResp>

    @GET("/app-api/phoenix1/promotion/home-tab/feed-tabs")
    suspend fun getHomeFeedTabs(): ApiResponse<List<HomeTabResp>>

    /**
     * Query values must already be strings, so callers stringify paging and tab parameters; keys
     * are not checked here.
     */
    @GET("/app-api/phoenix1/promotion/home-tab/feed-tab-contents")
    suspend fun getHomeFeedTabContents(
        @QueryMap queries: Map<String, String>,
    ): ApiResponse<PagerResp<FeedTabContentResp>>

    @GET("/app-api/phoenix1/promotion/page/display-home-live-page")
    suspend fun getHomeLivePage(
        @QueryMap queries: Map<String, String>,
    ): ApiResponse<PagerResp<HomeLivePageContentResp>>
}
