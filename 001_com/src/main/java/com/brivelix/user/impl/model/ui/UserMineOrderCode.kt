/*
 * Pairs each order shortcut with a numeric business type and a store flag; only DURATION requires
 * a store.
 */
package com.brivelix.user.impl.model.ui

internal enum class UserMineOrderCode(
    val businessType: Int,
    val requiresStore: Boolean
) {
    PICKUP(businessType = 1, requiresStore = false),
    DURATION(businessType = 5, requiresStore = true),
    WELFARE(businessType = 2, requiresStore = false)
}
