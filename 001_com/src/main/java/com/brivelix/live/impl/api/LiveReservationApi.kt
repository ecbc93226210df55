/*
 * Retrofit service for live-stream reservations, with one endpoint that creates a booking and one
 * that changes its status. Both are suspend POST calls that send a JSON-style request body and
 * return the shared ApiResponse wrapper. The @Interceptors annotation names the central base-URL
 * and auth interceptors for calls made through this interface.
 */
package com.brivelix.live.impl.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.auth.api.network.interceptor.CentralAuthInterceptor
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import com.brivelix.live.impl.model.transmit.req.LiveBookCreateReq
import com.brivelix.live.impl.model.transmit.req.LiveBookStatusReq
import com.brivelix.live.impl.model.transmit.resp.LiveBookCreateResp
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Addr: @app-api/phoenix1/usercenter/center-user-live-book/create
 * Addr: @app-api/phoenix1/usercenter/center-user-live-book/status
 * Desc: 直播预约
 */
@Interceptors(
    CentralBaseUrlInterceptor::class,
    CentralAuthInterceptor::class
)
interface LiveReservationApi {

    @POST("/app-api/phoenix1/usercenter/center-user-live-book/create")
    suspend fun createLiveBook(
        @Body request: LiveBookCreateReq
    ): ApiResponse<LiveBookCreateResp>

    /**
     * The payload is a bare Boolean rather than a response model.
     */
    @POST("/app-api/phoenix1/usercenter/center-user-live-book/status")
    suspend fun updateLiveBookStatus(
        @Body request: LiveBookStatusReq
    ): ApiResponse<Boolean>
}
