/*
 * One page of live bookings, with a flag marking whether more pages exist.
 */
package com.brivelix.user.impl.model.domain

data class UserMineLiveBookPage(
    val items: List<UserMineLiveBook>,
    val hasMore: Boolean,
)
