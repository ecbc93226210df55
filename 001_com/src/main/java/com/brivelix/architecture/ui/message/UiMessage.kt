package com.brivelix.architecture.ui.message

/** 交给界面展示的一条消息。 */
data class UiMessage(
    val message: CharSequence,
    val importance: UiMessageImportance,
    val tone: UiMessageTone,
)
