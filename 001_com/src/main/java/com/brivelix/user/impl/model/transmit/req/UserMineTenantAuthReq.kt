/*
 * Tenant authorization request that Gson serializes under the annotated keys; callers must pass
 * tenantId and storeId, while isAuth and scene fall back to the companion constants.
 */
package com.brivelix.user.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

data class UserMineTenantAuthReq(
    @SerializedName("tenantId")
    val tenantId: String,
    @SerializedName("storeId")
    val storeId: String?,
    @SerializedName("isAuth")
    val isAuth: String = AUTH_ENABLED,
    @SerializedName("scene")
    val scene: Int = SCENE_LOGIN
) {
    private companion object {
        /**
         * isAuth goes out as the string "1", not as a number or boolean.
         */
        private const val AUTH_ENABLED = "1"
        private const val SCENE_LOGIN = 1
    }
}
