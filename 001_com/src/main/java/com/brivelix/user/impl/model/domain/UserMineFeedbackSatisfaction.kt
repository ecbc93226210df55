/*
 * Ties each numeric satisfaction code to the string resource for its label.
 */
package com.brivelix.user.impl.model.domain

import com.brivelix.user.impl.R

enum class UserMineFeedbackSatisfaction(
    val code: Int,
    val labelRes: Int,
) {
    UNSATISFIED(1, R.string.user_mine_feedback_satisfaction_unsatisfied),
    GENERAL(2, R.string.user_mine_feedback_satisfaction_general),
    SATISFIED(3, R.string.user_mine_feedback_satisfaction_satisfied);

    companion object {
        /**
         * Returns null for a null or unmatched code: 2 gives GENERAL, while 4 gives null.
         */
        fun parse(code: Int?): UserMineFeedbackSatisfaction? {
            return entries.firstOrNull { it.code == code }
        }
    }
}
