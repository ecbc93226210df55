/*
 * Describes the JSON body of an app update check, carrying the scene plus device, package and
 * version details. Gson writes each property under its SerializedName key, so some wire names
 * differ from the Kotlin names, such as pkgDate, pkgSign and ua. The companion factory copies each
 * field from an AppUpdateRequestParams, so callers only supply the scene and one params object.
 */
package com.brivelix.common.model.transmit.req

import com.brivelix.common.appupdate.AppUpdateRequestParams
import com.brivelix.common.appupdate.AppUpdateScene
import com.google.gson.annotations.SerializedName

/** 应用更新检查请求。 */
data class AppUpdateCheckReq(
    @SerializedName("scene")
    val scene: AppUpdateScene,
    @SerializedName("androidId")
    val androidId: String,
    @SerializedName("platform")
    val platform: String,
    @SerializedName("osVersion")
    val osVersion: String,
    @SerializedName("channel")
    val channel: String,
    @SerializedName("brand")
    val brand: String,
    @SerializedName("model")
    val model: String,
    @SerializedName("oaid")
    val oaid: String?,
    @SerializedName("deviceId")
    val deviceId: String,
    @SerializedName("packageName")
    val packageName: String,
    @SerializedName("versionCode")
    val versionCode: String,
    @SerializedName("versionName")
    val versionName: String,
    @SerializedName("pkgDate")
    val packageDate: String,
    @SerializedName("pkgSign")
    val packageSign: String?,
    @SerializedName("supportedAbis")
    val supportedAbis: List<String>,
    @SerializedName("ua")
    val userAgent: String
) {
    /**
     * Maps field by field with no checks or defaults, so oaid and packageSign stay nullable and
     * any empty string in params passes through unchanged into the request body.
     */
    companion object {
        /** 将 [params] 中的所有字段映射为 [scene] 场景下的更新检查请求体。 */
        fun from(scene: AppUpdateScene, params: AppUpdateRequestParams): AppUpdateCheckReq = AppUpdateCheckReq(
            scene = scene,
            androidId = params.androidId,
            platform = params.platform,
            osVersion = params.osVersion,
            channel = params.channel,
            brand = params.brand,
            model = params.model,
            oaid = params.oaid,
            deviceId = params.deviceId,
            packageName = params.packageName,
            versionCode = params.versionCode,
            versionName = params.versionName,
            packageDate = params.packageDate,
            packageSign = params.packageSign,
            supportedAbis = params.supportedAbis,
            userAgent = params.userAgent
        )
    }
}
