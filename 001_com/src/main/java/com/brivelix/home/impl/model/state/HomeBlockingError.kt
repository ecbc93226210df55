/*
 * Pairs a message key with a separate log summary string.
 */
package com.brivelix.home.impl.model.state

data class HomeBlockingError(
    val messageKey: String,
    val logSummary: String,
)
