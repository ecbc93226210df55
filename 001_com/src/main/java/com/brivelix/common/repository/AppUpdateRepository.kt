/*
 * Asks the remote service whether an app update exists for a scene and request parameters, and
 * maps the reply to an AppUpdateInfo.
 */
package com.brivelix.common.repository

import com.brivelix.common.appupdate.AppUpdateInfo
import com.brivelix.common.appupdate.AppUpdateRequestParams
import com.brivelix.common.appupdate.AppUpdateScene
import com.brivelix.common.datasource.AppUpdateRemoteDataSource

class AppUpdateRepository internal constructor(
    private val remoteDataSource: AppUpdateRemoteDataSource = AppUpdateRemoteDataSource(),
) {

    suspend fun checkUpdate(
        scene: AppUpdateScene,
        requestParams: AppUpdateRequestParams,
    ): AppUpdateInfo {
        val response = remoteDataSource.checkUpdate(scene, requestParams)
        // A non-zero code throws with the server message, or an empty message when it is null;
        // errors from the fetch itself propagate uncaught.
        if (response.code != 0) {
            throw IllegalStateException(response.message ?: "")
        }
        // A success with null data yields a default AppUpdateInfo instead of null.
        return response.data?.toAppUpdateInfo() ?: AppUpdateInfo()
    }
}
