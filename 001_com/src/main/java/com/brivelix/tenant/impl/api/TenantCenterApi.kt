/*
 * Retrofit service for the tenant center: one call lists the bound tenants, the other fetches
 * details for given tenant ids, and both wrap their lists in ApiResponse.
 */
package com.brivelix.tenant.impl.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.auth.api.network.interceptor.CentralAuthInterceptor
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import com.brivelix.tenant.impl.model.transmit.resp.TenantDetailResp
import com.brivelix.tenant.impl.model.transmit.resp.TenantListItemResp
import retrofit2.http.GET
import retrofit2.http.Query

@Interceptors(
    CentralBaseUrlInterceptor::class,
    CentralAuthInterceptor::class,
)
interface TenantCenterApi {

    @GET(AUTHORIZED_TENANT_LIST_PATH)
    suspend fun authorizedTenantList(): ApiResponse<List<TenantListItemResp>>

    /**
     * tenantIds is a single String query value, so callers must combine several ids into it
     * themselves; Retrofit URL-encodes it as one tenantIds parameter.
     */
    @GET(TENANT_DETAIL_PATH)
    suspend fun tenantDetails(
        @Query("tenantIds") tenantIds: String,
    ): ApiResponse<List<TenantDetailResp>>

    companion object {
        const val AUTHORIZED_TENANT_LIST_PATH = "/app-api/phoenix1/usercenter/tenant-user/bind-list"
        const val TENANT_DETAIL_PATH = "/app-api/phoenix1/center/tenant/getTenantByTenantId"
    }
}
