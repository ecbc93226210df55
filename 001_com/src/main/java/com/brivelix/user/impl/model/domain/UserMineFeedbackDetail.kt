/*
 * Holds one feedback entry in full: the submitter's contact, text and images, the reply remark
 * with its images, the status and an optional rating.
 */
package com.brivelix.user.impl.model.domain

data class UserMineFeedbackDetail(
    val id: Long?,
    val createTime: Long?,
    val contact: String,
    val phone: String,
    val description: String,
    val images: List<String>,
    val remark: String,
    val remarkImages: List<String>,
    val status: UserMineFeedbackStatus,
    val satisfactionEvaluation: UserMineFeedbackSatisfaction?,
)
