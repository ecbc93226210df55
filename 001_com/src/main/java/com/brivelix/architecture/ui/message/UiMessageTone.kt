/*
 * Set for each UiMessage independently of its importance.
 */
package com.brivelix.architecture.ui.message

/** 消息的语气，决定展示样式。 */
enum class UiMessageTone {
    INFO,
    SUCCESS,
    WARNING,
    ERROR,
}
