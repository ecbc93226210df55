/*
 * Declares the Retrofit endpoints for IoT device floors, product multi-user info, multi-bind
 * checks, binding, unbinding, device settings and the secret key. Every call is a suspend function
 * that returns an ApiResponse with a nullable payload, so callers must check both the code and the
 * data before using the result.
 */
package com.brivelix.iot.impl.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.auth.api.network.interceptor.CentralAuthInterceptor
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import com.brivelix.iot.impl.model.transmit.req.IotDeviceBindReq
import com.brivelix.iot.impl.model.transmit.req.IotDeviceMultiBindCheckReq
import com.brivelix.iot.impl.model.transmit.req.IotDeviceSettingsReq
import com.brivelix.iot.impl.model.transmit.resp.IotDeviceBindResultResp
import com.brivelix.iot.impl.model.transmit.resp.IotDeviceBindingResp
import com.brivelix.iot.impl.model.transmit.resp.IotDeviceMultiBindCheckResp
import com.brivelix.iot.impl.model.transmit.resp.IotMyDevicesFloorResp
import com.brivelix.iot.impl.model.transmit.resp.IotProductMultiUserResp
import com.brivelix.iot.impl.model.transmit.resp.IotSecretKeyResp

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Attaches the central base URL and central auth interceptors to every endpoint below.
 */
@Interceptors(CentralBaseUrlInterceptor::class, CentralAuthInterceptor::class)
interface CenterIotDeviceApi {

    /**
     * Sends the platform and app version as request headers, not as query parameters.
     */
    @GET("/app-api/ylsh/iot/app/floor/my-devices")
    suspend fun myDevicesFloor(
        @Header("platform") platform: String,
        @Header("appVersion") appVersion: String,
    ): ApiResponse<IotMyDevicesFloorResp?>

    @GET("/app-api/ylsh/iot/app/products/{productId}/multi-user")
    suspend fun productMultiUser(@Path("productId") productId: String): ApiResponse<IotProductMultiUserResp?>

    @GET("/app-api/ylsh/iot/devices/v2")
    suspend fun deviceList(): ApiResponse<List<IotDeviceBindingResp>?>

    @POST("/app-api/ylsh/iot/app/device-bind/check-multi-bind")
    suspend fun checkMultiBind(@Body request: IotDeviceMultiBindCheckReq): ApiResponse<IotDeviceMultiBindCheckResp?>

    @POST("/app-api/ylsh/iot/devices/bind")
    suspend fun bindDevice(@Body request: IotDeviceBindReq): ApiResponse<IotDeviceBindResultResp?>

    /**
     * Unbinding takes the numeric binding id, not the string device id that the settings call
     * uses.
     */
    @DELETE("/app-api/ylsh/iot/devices/{id}")
    suspend fun unbindDevice(@Path("id") bindingId: Long): ApiResponse<Boolean?>

    /**
     * The device id goes in the path and the new settings go in the request body; the Boolean
     * payload may be null.
     */
    @PUT("/app-api/ylsh/iot/devices/{deviceId}/settings")
    suspend fun updateDeviceSettings(
        @Path("deviceId") deviceId: String,
        @Body request: IotDeviceSettingsReq,
    ): ApiResponse<Boolean?>

    @GET("/app-api/ylsh/iot/secretkey/get/v2")
    suspend fun secretKey(): ApiResponse<IotSecretKeyResp?>
}
