package com.brivelix.home.impl.model.domain

/**
 * 主页 tab 的领域模型。
 *
 * @property id tab id。
 * @property name tab 展示名称。
 * @property isProduct 是否为商品 tab。
 */
data class HomeTab(
    val id: Long,
    val name: String,
    val isProduct: Boolean
) {
    /**
     * Alias of isProduct; HomeTabKey.from reads this to build the key.
     */
    val isProductTab: Boolean
        get() = isProduct

    companion object {
        const val DEFAULT_ID = 1L
        const val DEFAULT_NAME = "热门"

        /**
         * Fallback tab with id 1, DEFAULT_NAME and non-product type; HomeTabKey.DEFAULT derives
         * from it.
         */
        fun default(): HomeTab {
            return HomeTab(
                id = DEFAULT_ID,
                name = DEFAULT_NAME,
                isProduct = false
            )
        }
    }
}
