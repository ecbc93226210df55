/*
 * Retrofit declaration of the system config lookup, sending configKey as a query parameter on a
 * suspending GET and returning the result wrapped in ApiResponse.
 */
package com.brivelix.web.config

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 公共系统配置查询接口。
 */
@Interceptors(CentralBaseUrlInterceptor::class)
interface CenterPubSystemConfigApi {
    @GET("/app-api/system/config/get")
    suspend fun getSystemConfig(@Query("configKey") configKey: String): ApiResponse<CenterPubSystemConfigResp>
}
