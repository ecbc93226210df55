package com.brivelix.auth.impl.viewmodel

import com.brivelix.architecture.ui.message.UiMessage
import com.brivelix.architecture.ui.message.UiMessageImportance
import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.auth.impl.model.domain.AuthErrorCode
import com.brivelix.common.function.toUiMessage

private const val SMS_LOGIN_ERROR_CODE_REQUIRING_CONFIRMATION = 1002030001

/**
 * Returns a high-importance error message for the fixed confirmation code or any code
 * AuthErrorCode flags, and null otherwise.
 */
internal fun Throwable.toHighImportanceSmsLoginUiMessage(code: Int?): UiMessage? {
    val shouldRequireConfirmation =
        code == SMS_LOGIN_ERROR_CODE_REQUIRING_CONFIRMATION ||
            AuthErrorCode.requiresHighImportanceMessage(code)

    return if (shouldRequireConfirmation) {
        // Keeps the content from toUiMessage and changes only importance and tone.
        toUiMessage().copy(
            importance = UiMessageImportance.HIGH,
            tone = UiMessageTone.ERROR
        )
    } else {
        null
    }
}
