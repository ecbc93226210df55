/*
 * Request body sending a satisfaction evaluation score for the feedback record with the given id.
 */
package com.brivelix.user.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

internal data class UserMineFeedbackEvaluateReq(
    @SerializedName("id")
    val id: Int,
    @SerializedName("satisfactionEvaluation")
    val satisfactionEvaluation: Int,
)
