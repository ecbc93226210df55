/*
 * Identifies a home tab by id, name and product flag, and joins them with # into one stable string
 * value; the factory functions trim the name first.
 */
package com.brivelix.home.impl.model.domain

/**
 * 主页 tab 的稳定身份。
 */
data class HomeTabKey(
    val id: Long,
    val name: String,
    val isProduct: Boolean
) {
    /**
     * Computed once from the name as passed to the constructor, so id 1, name 热门, not a product
     * gives 1#热门#normal.
     */
    val stableValue: String = "$id$STABLE_VALUE_SEPARATOR$name$STABLE_VALUE_SEPARATOR${typeValue(isProduct)}"

    companion object {
        val DEFAULT: HomeTabKey = from(HomeTab.default())

        /**
         * Trims the name so tabs that differ only in surrounding whitespace get equal keys.
         */
        fun from(tab: HomeTab): HomeTabKey {
            return HomeTabKey(
                id = tab.id,
                name = tab.name.trim(),
                isProduct = tab.isProductTab
            )
        }

        /**
         * Gives the same string as from(tab).stableValue for a tab with these fields, without
         * building a HomeTab.
         */
        fun stableValue(
            id: Long,
            name: String,
            isProduct: Boolean
        ): String {
            return HomeTabKey(
                id = id,
                name = name.trim(),
                isProduct = isProduct
            ).stableValue
        }

        private fun typeValue(isProduct: Boolean): String {
            return if (isProduct) PRODUCT_TYPE_VALUE else NORMAL_TYPE_VALUE
        }

        private const val STABLE_VALUE_SEPARATOR = "#"
        private const val NORMAL_TYPE_VALUE = "normal"
        private const val PRODUCT_TYPE_VALUE = "product"
    }
}
