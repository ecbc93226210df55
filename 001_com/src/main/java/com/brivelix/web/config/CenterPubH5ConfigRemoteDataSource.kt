/*
 * Thin suspend wrapper over the config API, whose default instance comes from ApiFactory and can
 * be replaced through the constructor.
 */
package com.brivelix.web.config

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.common.model.transmit.ApiResponse

internal class CenterPubH5ConfigRemoteDataSource(
    private val api: CenterPubH5ConfigApi = ApiFactory.create(CenterPubH5ConfigApi::class)
) {

    suspend fun centerPubH5Config(): ApiResponse<CenterPubH5ConfigResp> = api.centerPubH5Config()
}
