/*
 * Gson request body for tenant authorization, where callers pass tenantId and a possibly null
 * storeId, while isAuth and scene default to login.
 */
package com.brivelix.auth.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

data class TenantAuthReq(
    @SerializedName("tenantId")
    val tenantId: String,
    @SerializedName("storeId")
    val storeId: String?,
    @SerializedName("isAuth")
    val isAuth: String = DEFAULT_AUTH_VALUE,
    @SerializedName("scene")
    val scene: Int = SCENE_LOGIN
) {
    companion object {
        /**
         * Sent as a JSON string, while scene is sent as a number.
         */
        const val DEFAULT_AUTH_VALUE = "1"
        // scene == 1，为登录时授权;
        // scene == 2 为直播间
        const val SCENE_LOGIN = 1
        const val SCENE_LIVING = 2
    }
}
