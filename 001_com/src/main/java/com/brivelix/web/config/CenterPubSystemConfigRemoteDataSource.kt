/*
 * Thin remote source: each call obtains an API instance from the provider, by default ApiFactory,
 * and forwards the configKey lookup, returning the raw wrapped response.
 */
package com.brivelix.web.config

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.common.model.transmit.ApiResponse

class CenterPubSystemConfigRemoteDataSource(
    private val apiProvider: () -> CenterPubSystemConfigApi = {
        ApiFactory.create(CenterPubSystemConfigApi::class)
    }
) {
    suspend fun getSystemConfig(configKey: String): ApiResponse<CenterPubSystemConfigResp> {
        return apiProvider.invoke().getSystemConfig(configKey)
    }
}
