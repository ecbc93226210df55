/*
 * Outcome of loading the live entrance popup: Ready holds an optional summary and whether it came
 * from cache, Skipped a reason, and Failed a message.
 */
package com.brivelix.popup.impl.live.repository

import com.brivelix.popup.api.LivePopupSkipReason
import com.brivelix.popup.api.model.LivePopupSummary

sealed class LiveEntranceLoadResult {
    data class Ready(
        val summary: LivePopupSummary?,
        val fromCache: Boolean,
    ) : LiveEntranceLoadResult()

    data class Skipped(
        val reason: LivePopupSkipReason,
    ) : LiveEntranceLoadResult()

    data class Failed(
        val message: String,
    ) : LiveEntranceLoadResult()
}
