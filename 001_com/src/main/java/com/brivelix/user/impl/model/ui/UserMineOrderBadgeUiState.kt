/*
 * Four order counters for badges, each zero until supplied.
 */
package com.brivelix.user.impl.model.ui

internal data class UserMineOrderBadgeUiState(
    val waitShipmentCount: Int = 0,
    val stockCount: Int = 0,
    val deliveryingCount: Int = 0,
    val waitDeliveryCount: Int = 0
)
