/*
 * Reads one system configuration entry from the tenant side, keyed by configKey and the tenant
 * given as configTenantId. Both are sent as non-null String query parameters, so a numeric tenant
 * id must be converted by the caller first.
 */
package com.brivelix.user.impl.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.auth.api.network.interceptor.TenantAuthInterceptor
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.TenantBaseUrlInterceptor
import com.brivelix.user.impl.model.transmit.resp.UserSystemConfigResp
import retrofit2.http.GET
import retrofit2.http.Query

@Interceptors(TenantBaseUrlInterceptor::class, TenantAuthInterceptor::class)
internal interface UserSystemConfigApi {
    @GET("/app-api/system/config/get")
    suspend fun getSystemConfig(
        @Query("configKey") configKey: String,
        @Query("configTenantId") configTenantId: String
    ): ApiResponse<UserSystemConfigResp>
}
