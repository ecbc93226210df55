/*
 * Priority ranks popup types; isHigherThan is strict, so equal priorities never outrank each
 * other.
 */
package com.brivelix.popup.api

/** 弹窗类型枚举，按优先级降序排列；[NONE] 表示 idle（未占用 slot）。 */
enum class PopupType(val priority: Int) {
    LIVING(3),
    SURPRISE(2),
    OPS_REACH(1),
    NONE(0),
    ;

    fun isHigherThan(other: PopupType): Boolean = this.priority > other.priority
}
