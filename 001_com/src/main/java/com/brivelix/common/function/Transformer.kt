/*
 * Turns a throwable into a low-importance, error-toned UI message.
 */
package com.brivelix.common.function

import com.brivelix.architecture.business.exception.BusinessException
import com.brivelix.architecture.ui.message.UiMessage
import com.brivelix.architecture.ui.message.UiMessageImportance
import com.brivelix.architecture.ui.message.UiMessageTone

fun Throwable.toUiMessage(): UiMessage {
    // A BusinessException shows its own message, or a fixed fallback text when that is null or
    // blank; any other throwable gets one fixed generic text and never shows its own message.
    return if (this is BusinessException) {
        UiMessage(
            message = message?.takeIf { it.isNotBlank() } ?: "未知错误",
            importance = UiMessageImportance.LOW,
            tone = UiMessageTone.ERROR
        )
    } else {
        UiMessage(
            message = "网络错误",
            importance = UiMessageImportance.LOW,
            tone = UiMessageTone.ERROR
        )
    }
}
