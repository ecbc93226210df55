/*
 * Sends an update check for one scene, building the request from the scene and its parameters and
 * returning the API's response wrapper unchanged.
 */
package com.brivelix.common.datasource

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.common.api.AppUpdateApi
import com.brivelix.common.appupdate.AppUpdateRequestParams
import com.brivelix.common.appupdate.AppUpdateScene
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.model.transmit.req.AppUpdateCheckReq
import com.brivelix.common.model.transmit.resp.AppUpdateCheckResp

internal class AppUpdateRemoteDataSource {

    /**
     * Created by ApiFactory on the first checkUpdate call and reused after that.
     */
    private val api: AppUpdateApi by lazy {
        ApiFactory.create(AppUpdateApi::class)
    }

    suspend fun checkUpdate(
        scene: AppUpdateScene,
        requestParams: AppUpdateRequestParams
    ): ApiResponse<AppUpdateCheckResp> {
        return api.checkUpdate(
            AppUpdateCheckReq.from(scene, requestParams)
        )
    }
}
