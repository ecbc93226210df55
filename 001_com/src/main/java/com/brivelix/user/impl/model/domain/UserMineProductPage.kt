/*
 * One batch of UserMineProduct items paired with a hasMore flag.
 */
package com.brivelix.user.impl.model.domain

data class UserMineProductPage(
    val items: List<UserMineProduct>,
    val hasMore: Boolean,
)
