/*
 * Maps order entry points to route paths on one page, differing only by the status query value.
 */
package com.brivelix.user.impl.model.ui

internal enum class UserMineOrderEntry(
    val path: String
) {
    ALL("/pages/mine/order"),
    TO_SEND("/pages/mine/order?status=10"),
    PREPARING("/pages/mine/order?status=11"),
    DELIVERING("/pages/mine/order?status=20"),
    TO_PICKUP("/pages/mine/order?status=23")
}
