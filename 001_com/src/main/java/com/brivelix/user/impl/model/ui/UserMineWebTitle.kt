package com.brivelix.user.impl.model.ui

/**
 * 我的页 Web 页面标题。
 */
internal enum class UserMineWebTitle {
    /**
     * Only this entry has a title here, though other store entries also open web paths.
     */
    SUPERVISOR_MANAGER
}
