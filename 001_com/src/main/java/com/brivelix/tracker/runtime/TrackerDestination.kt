/*
 * Lists the targets an event can be delivered to.
 */
package com.brivelix.tracker.runtime

/**
 * 定义事件可投递的目标集合。
 */
internal enum class TrackerDestination {
    SELF,

    /**
     * 友盟统计目标。
     */
    UMENG
}
