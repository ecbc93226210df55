/*
 * Holds one feedback entry decoded by Gson from a JSON response, with each property bound to its
 * JSON key through @SerializedName so the Kotlin names can change without breaking parsing.
 */
package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with no default, so any key absent from the JSON comes back as null;
 * id is a Long here, while the record list type uses Int.
 */
data class UserMineFeedbackDetailResp(
    @SerializedName(value = "id")
    val id: Long?,
    @SerializedName(value = "userId")
    val userId: Int?,
    @SerializedName(value = "userName")
    val userName: String?,
    @SerializedName(value = "acceptContact")
    val acceptContact: Boolean?,
    @SerializedName(value = "contact")
    val contact: String?,
    @SerializedName(value = "createTime")
    val createTime: Long?,
    @SerializedName(value = "description")
    val description: String?,
    @SerializedName(value = "image")
    val image: String?,
    @SerializedName(value = "phone")
    val phone: String?,
    @SerializedName(value = "remark")
    val remark: String?,
    @SerializedName(value = "remarkImage")
    val remarkImage: String?,
    @SerializedName(value = "source")
    val source: Int?,
    @SerializedName(value = "status")
    val status: Boolean?,
    @SerializedName(value = "storeId")
    val storeId: Int?,
    @SerializedName(value = "storeName")
    val storeName: String?,
    @SerializedName(value = "satisfactionEvaluation")
    val satisfactionEvaluation : Int?,
)
