/*
 * One product's fields; id, keyword, price, marketPrice, stock and expectSaleDownTime may be null,
 * while name, images, both flags and soldPercent are always set.
 */
package com.brivelix.user.impl.model.domain

data class UserMineProduct(
    val id: Long?,
    val name: String,
    val keyword: String?,
    val imageUrls: List<String>,
    val price: Int?,
    val marketPrice: Int?,
    val stock: Int?,
    val onSale: Boolean,
    val seckill: Boolean,
    val soldPercent: Int,
    val expectSaleDownTime: Long?,
)
