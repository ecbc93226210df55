/*
 * One page of feedback records, with a flag marking whether more pages exist.
 */
package com.brivelix.user.impl.model.domain

data class UserMineFeedbackPage(
    val items: List<UserMineFeedbackRecord>,
    val hasMore: Boolean,
)
