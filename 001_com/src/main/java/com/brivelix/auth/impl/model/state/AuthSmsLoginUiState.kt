package com.brivelix.auth.impl.model.state

/**
 * Render state for the smsLogin page.
 */
internal data class AuthSmsLoginUiState(
    val mobile: String = "",
    val code: String = "",
    val agreementChecked: Boolean = false,
    val codeInputVisible: Boolean = false,
    val sendSmsEnabled: Boolean = false,
    val loginEnabled: Boolean = false
)
