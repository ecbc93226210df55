package com.brivelix.content.detail.impl

/**
 * 内容详情内部的交互开关，默认关闭。
 */
object ContentDetailInteractionPolicy {
    /**
     * A val fixed at false, so nothing can switch it at runtime.
     */
    val isEnabled: Boolean = false
}
