package com.brivelix.architecture.ui.message

/** 消息的重要程度，决定展示方式（如 HIGH 用对话框）。 */
enum class UiMessageImportance {
    HIGH,
    MEDIUM,
    LOW,
}
