/*
 * Groups endpoints into two nested Retrofit interfaces that differ by routing. Center carries the
 * central base-URL and auth interceptors and handles tenant lookup and authorizing a tenant for
 * the user. Tenant carries the tenant-side pair and serves the user's profile, coupon and order
 * counts, product pages, pickup stores and store binding. The outer interface declares no calls or
 * annotation of its own; only the nested interfaces do.
 */
package com.brivelix.user.impl.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.auth.api.network.interceptor.CentralAuthInterceptor
import com.brivelix.auth.api.network.interceptor.TenantAuthInterceptor
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import com.brivelix.common.network.interceptor.routing.TenantBaseUrlInterceptor
import com.brivelix.user.impl.model.transmit.req.UserMineBindStoreReq
import com.brivelix.user.impl.model.transmit.req.UserMineStoreListReq
import com.brivelix.user.impl.model.transmit.req.UserMineTenantAuthReq
import com.brivelix.user.impl.model.transmit.resp.UserMineOrderCountResp
import com.brivelix.user.impl.model.transmit.resp.UserMinePagerResp
import com.brivelix.user.impl.model.transmit.resp.UserMineProductResp
import com.brivelix.user.impl.model.transmit.resp.UserMineProfileResp
import com.brivelix.user.impl.model.transmit.resp.UserMineStoreInfoResp
import com.brivelix.user.impl.model.transmit.resp.UserMineStoreListResp
import com.brivelix.user.impl.model.transmit.resp.UserMineTenantInfoResp
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

internal interface UserMineTenantApi {

    @Interceptors(CentralBaseUrlInterceptor::class, CentralAuthInterceptor::class)
    interface Center {
        /**
         * tenantIds is a single String query value, yet the response is a list, so several ids
         * travel in one parameter in whatever joined form the server accepts.
         */
        @GET("/app-api/phoenix1/center/tenant/getTenantByTenantId")
        suspend fun tenantInfo(
            @Query("tenantIds") tenantIds: String
        ): ApiResponse<List<UserMineTenantInfoResp>>

        @POST("/app-api/phoenix1/usercenter/center-user/user-tenant-auth")
        suspend fun authorizeTenant(
            @Body request: UserMineTenantAuthReq
        ): ApiResponse<Any?>
    }

    @Interceptors(TenantBaseUrlInterceptor::class, TenantAuthInterceptor::class)
    interface Tenant {
        /**
         * Same response type as UserMineApi.getUserInfo, but read from the tenant member endpoint
         * rather than the central user center.
         */
        @GET("/app-api/member/user/get")
        suspend fun getUserInfo(
        ): ApiResponse<UserMineProfileResp>

        @GET("/app-api/product/user-coupon/getUserCouponNum")
        suspend fun userCouponCount(
        ): ApiResponse<Int>

        /**
         * A POST with no body parameter, so Retrofit sends an empty request body.
         */
        @POST("/app-api/trade/order/get-user-order-count")
        suspend fun userOrderCount(
        ): ApiResponse<UserMineOrderCountResp>

        @GET("/app-api/product/spu/app/page")
        suspend fun productSupplementPage(
            @QueryMap queries: Map<String, String>
        ): ApiResponse<UserMinePagerResp<UserMineProductResp>>

        /**
         * The store list is a POST whose body carries the query, yet it returns a pager like the
         * GET pages.
         */
        @POST("/app-api/trade/delivery/pick-up-store/getDestinationDistance")
        suspend fun storeList(
            @Body request: UserMineStoreListReq
        ): ApiResponse<UserMinePagerResp<UserMineStoreListResp>>

        @GET("/app-api/trade/delivery/pick-up-store/get")
        suspend fun storeInfo(
            @Query("id") id: Long
        ): ApiResponse<UserMineStoreInfoResp>

        @POST("/app-api/trade/brokerage-user/bindV2")
        suspend fun bindStore(
            @Body request: UserMineBindStoreReq
        ): ApiResponse<Any?>
    }
}
