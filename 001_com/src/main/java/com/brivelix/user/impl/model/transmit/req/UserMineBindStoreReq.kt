/*
 * Request body for binding the user to a store, where source is "0" unless the caller passes
 * another value.
 */
package com.brivelix.user.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

internal data class UserMineBindStoreReq(
    @SerializedName("storeId")
    val storeId: String?,
    @SerializedName("source")
    val source: String? = DEFAULT_SOURCE,
) {
    private companion object {
        private const val DEFAULT_SOURCE = "0"
    }
}
