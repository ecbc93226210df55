/*
 * Display-ready values for a store-linked section: a bound flag, store, contact and role text,
 * plus coupon and integral counts kept as strings defaulting to "0".
 */
package com.brivelix.user.impl.model.ui

data class UserMineLiveRoomUiState(
    val bound: Boolean = false,
    val name: String = "",
    val logoUrl: String? = null,
    val userId: Long? = null,
    val storeInfo: String = "",
    val storeId: String? = null,
    val address: String = "",
    val customerServicePhone: String = "",
    val storeCustomerServicePhone: String = "",
    val uidText: String = "",
    val roleText: String = "",
    val memberText: String = "",
    val couponText: String = "0",
    val integralText: String = "0"
)
