/*
 * Wraps the tenant center API, handing back each response wrapper as received, with no mapping or
 * error handling.
 */
package com.brivelix.tenant.impl.data.remote

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.tenant.impl.api.TenantCenterApi
import com.brivelix.tenant.impl.model.transmit.resp.TenantDetailResp
import com.brivelix.tenant.impl.model.transmit.resp.TenantListItemResp

class TenantRemoteDataSource {

    /**
     * The client is built on first use and reused by every later call on the same instance.
     */
    private val tenantCenterApi: TenantCenterApi by lazy {
        ApiFactory.create(TenantCenterApi::class)
    }

    suspend fun authorizedTenantList(): ApiResponse<List<TenantListItemResp>> {
        return tenantCenterApi.authorizedTenantList()
    }

    /**
     * The result holds a list of details even though one id is passed, so a single entry has to be
     * picked out of it, for example with matchesTenantId.
     */
    suspend fun tenantDetail(tenantId: String): ApiResponse<List<TenantDetailResp>> {
        return tenantCenterApi.tenantDetails(tenantId)
    }
}
