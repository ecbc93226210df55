/*
 * Immutable store search result with id, names and nullable distance in meters.
 */
package com.brivelix.user.impl.model.domain

data class UserMineStoreSearchItem(
    val id: Long,
    val name: String,
    val managerName: String,
    val distanceMeters: Double?
)
