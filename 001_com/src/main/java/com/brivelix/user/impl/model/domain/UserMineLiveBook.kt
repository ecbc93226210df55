/*
 * One booked live session, with an optional cover and its start time held as text.
 */
package com.brivelix.user.impl.model.domain

data class UserMineLiveBook(
    val id: Long?,
    val liveName: String,
    val coverUrl: String?,
    val liveStartTime: String,
    val status: UserMineLiveBookStatus,
)
