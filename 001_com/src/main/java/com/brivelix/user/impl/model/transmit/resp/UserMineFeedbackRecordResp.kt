/*
 * Holds one row of a feedback list parsed by Gson, a shorter shape than the detail type.
 */
package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * A key missing from the JSON leaves its property null, so callers must handle null.
 */
data class UserMineFeedbackRecordResp(
    @SerializedName(value = "id")
    val id: Int?,
    @SerializedName(value = "createTime")
    val createTime: Long?,
    @SerializedName(value = "description")
    val description: String?,
    @SerializedName(value = "allowEvaluation")
    val allowEvaluation: Boolean?,
    @SerializedName(value = "satisfactionEvaluation")
    val satisfactionEvaluation: Int?,
    @SerializedName(value = "status")
    val status: Boolean?,
)
