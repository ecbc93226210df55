/*
 * Fetches one system configuration entry, the common system URL key, for a given tenant through
 * UserSystemConfigApi and returns the ApiResponse unchanged.
 */
package com.brivelix.user.impl.data.remote

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.user.impl.api.UserSystemConfigApi
import com.brivelix.user.impl.model.transmit.resp.UserSystemConfigResp

internal class UserSystemConfigRemoteDataSource(
    private val api: UserSystemConfigApi = ApiFactory.create(UserSystemConfigApi::class),
) {
    /**
     * The tenantId goes in as configTenantId, with the config key fixed by the constant below.
     */
    suspend fun getCommonSystemUrlConfig(tenantId: String): ApiResponse<UserSystemConfigResp> {
        return api.getSystemConfig(
            configKey = CONFIG_KEY_COMMON_SYSTEM_URL,
            configTenantId = tenantId,
        )
    }

    private companion object {
        const val CONFIG_KEY_COMMON_SYSTEM_URL = "commonSystemUrlKey"
    }
}
