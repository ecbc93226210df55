package com.brivelix.home.api

/** 首页 Tab 意图参数 key。 */
object HomeRouteExtras {
    /** 首页 Tab 的 `tabId`。 */
    const val TAB_ID: String = "home_tab_id"

    /** 首页 Tab 名称。 */
    const val TAB_NAME: String = "home_tab_name"
}
