/*
 * Gives each of the two feedback states a label string resource and a colour resource.
 */
package com.brivelix.user.impl.model.domain

import com.brivelix.user.impl.R

enum class UserMineFeedbackStatus(
    val labelRes: Int,
    val colorRes: Int,
) {
    PENDING(R.string.user_mine_feedback_status_pending, R.color.user_mine_brand),
    PROCESSED(R.string.user_mine_feedback_status_processed, R.color.user_mine_feedback_processed);
}
