package com.brivelix.content.detail.impl

/**
 * 内容详情内部的交互开关，默认关闭。
 */
object ContentDetailInteractionPolicy {
    /**
     * Fixed at false, so nothing can switch it at runtime.
     */
    fun isEnabled(): Boolean = false
}
