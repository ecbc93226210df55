/*
 * Describes a product from a Gson-parsed response and derives display values: whether it is on
 * sale or a seckill item, exactly three image URLs or none, and a sold percentage. Status and type
 * codes are compared with private companion constants.
 */
package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class UserMineProductResp(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("keyword")
    val keyword: String?,
    @SerializedName("picUrl")
    val picUrl: String?,
    @SerializedName("sliderPicUrls")
    val sliderPicUrls: List<String>?,
    @SerializedName("price")
    val price: Int?,
    @SerializedName("marketPrice")
    val marketPrice: Int?,
    @SerializedName("stock")
    val stock: Int?,
    @SerializedName("status")
    val status: Int?,
    @SerializedName("salesCount")
    val salesCount: Int?,
    @SerializedName("productType")
    val productType: Int?,
    @SerializedName("expectSaleDownTime")
    val expectSaleDownTime: Long?
) {
    /**
     * 是否在售。
     */
    fun isOnSale(): Boolean = status == STATUS_ON_SALE

    /**
     * 是否为秒杀商品。
     */
    fun isSeckill(): Boolean = productType == PRODUCT_TYPE_SECKILL

    /**
     * 返回 3 个商品图片，不足时循环补齐；没有图片时返回空列表。
     */
    fun imageUrls(): List<String> {
        // Non-blank slider images are used first; picUrl is used only when no non-blank slider URL
        // exists.
        val urls = (sliderPicUrls.orEmpty().filter { it.isNotBlank() }
            .ifEmpty { picUrl?.takeIf { it.isNotBlank() }?.let(::listOf) ?: emptyList() })
            .take(MAX_IMAGE_COUNT)
        if (urls.isEmpty()) return emptyList()
        if (urls.size >= MAX_IMAGE_COUNT) return urls
        val result = urls.toMutableList()
        // Pads by cycling through the URLs: with two URLs [a, b], index 0 adds a, giving [a, b,
        // a].
        repeat(MAX_IMAGE_COUNT - result.size) { index ->
            result.add(urls[index % urls.size])
        }
        return result
    }

    /**
     * 秒杀商品售出进度（0-100），stock 是剩余库存，salesCount 是已售数量。
     */
    fun seckillSoldPercent(): Int {
        val sold = salesCount ?: 0
        // The total is sold plus remaining stock; for example, 30 sold and 70 left gives 30
        // percent.
        val total = sold + (stock ?: 0)
        // A zero or negative total returns 0 instead of dividing by zero.
        if (total <= 0) return 0
        return (sold * 100f / total.toFloat()).toInt().coerceIn(0, 100)
    }

    companion object {
        private const val MAX_IMAGE_COUNT = 3
        private const val STATUS_ON_SALE = 1
        private const val PRODUCT_TYPE_SECKILL = 4
    }
}
