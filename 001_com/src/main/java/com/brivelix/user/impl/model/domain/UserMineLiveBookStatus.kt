/*
 * Ties booking state codes to states; only TO_BE_AIRED is marked actionable.
 */
package com.brivelix.user.impl.model.domain

enum class UserMineLiveBookStatus(
    val code: Int,
    val actionable: Boolean,
) {
    TO_BE_AIRED(1, true),
    HAVE_AIRED(2, false),
    CANCELED(3, false);

    companion object {
        /**
         * Never returns null: a null or unmatched code such as 7 falls back to TO_BE_AIRED.
         */
        fun parse(code: Int?): UserMineLiveBookStatus {
            return entries.firstOrNull { it.code == code } ?: TO_BE_AIRED
        }
    }
}
