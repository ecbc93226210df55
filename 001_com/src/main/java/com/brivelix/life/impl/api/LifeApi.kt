package com.brivelix.life.impl.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import com.brivelix.life.impl.model.transmit.resp.LifeBannerResp
import com.brivelix.life.impl.model.transmit.resp.LifeConfigResp
import com.brivelix.life.impl.model.transmit.resp.LifeDisplayPageResp
import com.brivelix.life.impl.model.transmit.resp.LifeFeedContentResp
import com.brivelix.life.impl.model.transmit.resp.LifePagerResp
import com.brivelix.life.impl.model.transmit.resp.LifeSearchKeywordResp
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 简介：`life` 模块 HTTP 接口定义。
 * 说明：接口使用 `ApiResponse<T>` 作为最外层包装。
 */
// 请求统一经过 CentralBaseUrlInterceptor 路由。
@Interceptors(CentralBaseUrlInterceptor::class)
interface LifeApi {

    // 分页返回的瀑布流搜索接口。
    @GET("/app-api/phoenix1/promotion/life-page/feed-search")
    suspend fun searchLifePage(
        @Query("keyword") keyword: String?,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int,
        @Query("tenantId") tenantId: String?,
        @Query("storeRole") storeRole: Boolean,
    ): ApiResponse<LifePagerResp<LifeDisplayPageResp>>

    // Tab 内容分页接口，查询参数由调用方通过 QueryMap 传入。
    @GET("/app-api/phoenix1/promotion/life-page/feed-tab-contents")
    suspend fun getTabContents(
        @QueryMap queries: Map<String, String>,
    ): ApiResponse<LifePagerResp<LifeFeedContentResp>>

    // Life 页面配置接口。
    @GET("/app-api/phoenix1/promotion/life-page/config")
    suspend fun getLifeConfig(): ApiResponse<LifeConfigResp>

    // Life 搜索关键词接口。
    @GET("/app-api/phoenix1/promotion/life-page/search-keywords")
    suspend fun getSearchKeywords(): ApiResponse<List<LifeSearchKeywordResp>>

    // banner 列表接口。
    @GET("/app-api/phoenix1/promotion/banner/list")
    suspend fun getLifeBanners(
        @Query("position") position: Int,
        @Query("channelId") channelId: Long?,
    ): ApiResponse<List<LifeBannerResp>>

}
