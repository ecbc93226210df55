/*
 * Lighter form of one feedback entry, without contact details, images or remarks.
 */
package com.brivelix.user.impl.model.domain

data class UserMineFeedbackRecord(
    val id: Long?,
    val createTime: Long?,
    val description: String,
    val status: UserMineFeedbackStatus,
    val allowEvaluation: Boolean,
)
