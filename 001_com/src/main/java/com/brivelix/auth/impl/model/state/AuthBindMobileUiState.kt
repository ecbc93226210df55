package com.brivelix.auth.impl.model.state

/**
 * Render state for the bind-mobile stage.
 */
internal data class AuthBindMobileUiState(
    val mobile: String = "",
    val code: String = "",
    val sendSmsEnabled: Boolean = false,
    val bindEnabled: Boolean = false
)
