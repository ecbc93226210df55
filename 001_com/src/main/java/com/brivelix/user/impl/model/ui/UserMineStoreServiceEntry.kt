/*
 * Maps each store service entry on the mine page to a page path, or marks it as a native page.
 */
package com.brivelix.user.impl.model.ui

/**
 * 我的页门店服务入口。
 */
internal enum class UserMineStoreServiceEntry(
    val path: String,
    val nativePage: Boolean = false
) {
    STORE_MANAGER(path = "/pages/store/manage/index"),
    /**
     * Native page, so its path stays empty.
     */
    PRODUCT_SUPPLEMENT(path = "", nativePage = true),
    BRANCH_MANAGER(path = "/pages/mine/subsidiaryManagement"),
    BOSS_MANAGER(path = "/pages/boss/index"),
    SUPERVISOR_MANAGER(path = "/pages/mine/subsidiaryManagement?statisticScope=3")
}
