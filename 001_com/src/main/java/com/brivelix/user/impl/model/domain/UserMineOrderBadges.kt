/*
 * Carries four order counts for entry badges, plus a shared all-zero default.
 */
package com.brivelix.user.impl.model.domain

/**
 * 个人中心订单入口角标。
 */
data class UserMineOrderBadges(
    /** 待发货数量。 */
    val waitShipmentCount: Int,
    /** 备货数量。 */
    val stockCount: Int,
    /** 配送中单数。 */
    val deliveryingCount: Int,
    /** 待配送单数。 */
    val waitDeliveryCount: Int
) {
    /**
     * Data class equality lets callers test == EMPTY.
     */
    companion object {
        /** 全零角标。 */
        val EMPTY = UserMineOrderBadges(0, 0, 0, 0)
    }
}
