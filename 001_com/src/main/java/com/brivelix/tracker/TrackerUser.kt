/*
 * Identity of the current user; both fields may be null.
 */
package com.brivelix.tracker

data class TrackerUser(
    val userId: String?,
    val nickname: String?,
)
