/*
 * Wraps the IoT device API so callers get suspend functions that pass their arguments straight
 * through and return the API's ApiResponse unchanged, with no caching, retry or mapping. Nothing
 * is built when the data source is created; the API instance is made on the first call.
 */
package com.brivelix.iot.impl.data.remote

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.iot.impl.api.CenterIotDeviceApi
import com.brivelix.iot.impl.model.transmit.req.IotDeviceBindReq
import com.brivelix.iot.impl.model.transmit.req.IotDeviceMultiBindCheckReq
import com.brivelix.iot.impl.model.transmit.req.IotDeviceSettingsReq
import com.brivelix.iot.impl.model.transmit.resp.IotDeviceBindResultResp
import com.brivelix.iot.impl.model.transmit.resp.IotDeviceBindingResp
import com.brivelix.iot.impl.model.transmit.resp.IotDeviceMultiBindCheckResp
import com.brivelix.iot.impl.model.transmit.resp.IotMyDevicesFloorResp
import com.brivelix.iot.impl.model.transmit.resp.IotProductMultiUserResp
import com.brivelix.iot.impl.model.transmit.resp.IotSecretKeyResp

class IotDeviceRemoteDataSource(
    private val providedApi: CenterIotDeviceApi? = null
) {
    /**
     * A supplied API is used first. ApiFactory creates one only when the constructor argument is
     * null, and lazy keeps that single instance for every later call.
     */
    private val api: CenterIotDeviceApi by lazy {
        providedApi ?: ApiFactory.create(CenterIotDeviceApi::class)
    }

    suspend fun deviceList(): ApiResponse<List<IotDeviceBindingResp>?> {
        return api.deviceList()
    }

    suspend fun bindDevice(request: IotDeviceBindReq): ApiResponse<IotDeviceBindResultResp?> {
        return api.bindDevice(request)
    }

    suspend fun myDevicesFloor(
        platform: String,
        appVersion: String
    ): ApiResponse<IotMyDevicesFloorResp?> {
        return api.myDevicesFloor(platform = platform, appVersion = appVersion)
    }

    suspend fun checkMultiBind(
        request: IotDeviceMultiBindCheckReq
    ): ApiResponse<IotDeviceMultiBindCheckResp?> {
        return api.checkMultiBind(request)
    }

    suspend fun productMultiUser(productId: String): ApiResponse<IotProductMultiUserResp?> {
        return api.productMultiUser(productId)
    }

    /**
     * Unbinding uses the numeric binding id, while settings updates below use the string device
     * id.
     */
    suspend fun unbindDevice(bindingId: Long): ApiResponse<Boolean?> {
        return api.unbindDevice(bindingId)
    }

    suspend fun updateDeviceSettings(
        deviceId: String,
        request: IotDeviceSettingsReq
    ): ApiResponse<Boolean?> {
        return api.updateDeviceSettings(deviceId, request)
    }

    /**
     * Returns the raw response; this method does not write the result into IotSecretKeyStore.
     */
    suspend fun secretKey(): ApiResponse<IotSecretKeyResp?> {
        return api.secretKey()
    }
}
