/*
 * Feedback submission payload that Gson serializes under the annotated keys, carrying a required
 * description, phone, contact and acceptContact flag, an optional image, and nullable store and
 * user identity.
 */
package com.brivelix.user.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

data class UserMineSubmitFeedbackReq(
    @SerializedName("source")
    val source: Int = SOURCE_APP,
    @SerializedName("description")
    val description: String,
    @SerializedName("image")
    val image: String? = null,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("contact")
    val contact: String,
    @SerializedName("acceptContact")
    val acceptContact: Boolean,
    @SerializedName("storeId")
    val storeId: String?,
    @SerializedName("storeName")
    val storeName: String?,
    @SerializedName("userId")
    val userId: String?,
    @SerializedName("userName")
    val userName: String?
) {
    private companion object {
        /**
         * Default for source, so callers that omit it send 1; being private, it cannot be
         * referenced from outside.
         */
        private const val SOURCE_APP = 1
    }
}
