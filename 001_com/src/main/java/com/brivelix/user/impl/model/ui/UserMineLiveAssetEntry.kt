/*
 * Pairs each of two asset entries with a fixed page path string.
 */
package com.brivelix.user.impl.model.ui

internal enum class UserMineLiveAssetEntry(
    val path: String,
) {
    COUPON(path = "/pages/mine/welfareList"),
    INTEGRAL(path = "/pages/mine/pointRecord"),
}
