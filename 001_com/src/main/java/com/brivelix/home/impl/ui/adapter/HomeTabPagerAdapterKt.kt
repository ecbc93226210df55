/*
 * Turns a home tab into a stable Long item id by hashing its key's id, name and product flag with
 * FNV-1a. FragmentStateAdapter can then recognize the same tab after tabs are reordered, added or
 * removed.
 */
@file:JvmName("HomeTabPagerAdapterKt")

package com.brivelix.home.impl.ui.adapter

import com.brivelix.home.impl.model.domain.HomeTab
import com.brivelix.home.impl.model.domain.HomeTabKey
import com.brivelix.home.impl.model.domain.toHomeTabKey

/**
 * 稳定的 tab item id：
 * 1. 供 FragmentStateAdapter 判断 item 身份。
 * 2. 只使用 tab key 本身，不依赖当前位置。
 */
fun homeTabPagerItemId(tab: HomeTab): Long = homeTabPagerItemId(tab.toHomeTabKey())

/**
 * The parts are hashed in a fixed order: id, then name, then isProduct. Changing that order
 * changes every id. Keys with equal parts always get the same id.
 */
fun homeTabPagerItemId(tabKey: HomeTabKey): Long {
    var hash = FNV_OFFSET_BASIS
    hash = hash.hashHomeTabPart(tabKey.id.toString())
    hash = hash.hashHomeTabPart(tabKey.name)
    hash = hash.hashHomeTabPart(tabKey.isProduct.toString())
    // Clearing the sign bit keeps every id non-negative, so no id can equal RecyclerView.NO_ID
    // (-1).
    return hash and Long.MAX_VALUE
}

/** FNV-1a 累加一段字符串，并在末尾追加分隔符。 */
private fun Long.hashHomeTabPart(value: String): Long {
    var hash = this
    for (char in value) {
        hash = hash xor char.code.toLong()
        hash *= FNV_PRIME
    }
    // The separator after each part keeps different splits apart. For example, id "1" with name
    // "2x" hashes differently from id "12" with name "x".
    hash = hash xor HOME_TAB_HASH_SEPARATOR
    // Long multiplication overflows and wraps silently, and the hash depends on that wrapping.
    hash *= FNV_PRIME
    return hash
}

private const val FNV_OFFSET_BASIS = -0x340D631B7BDDDCDBL
private const val FNV_PRIME = 0x100000001b3L
private const val HOME_TAB_HASH_SEPARATOR = 0x1fL
