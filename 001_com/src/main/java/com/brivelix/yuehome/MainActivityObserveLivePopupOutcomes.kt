/*
 * Sends every live popup outcome from the capability to a LivePopupOutcomeCollector.
 */
package com.brivelix.yuehome

import com.brivelix.popup.api.LivePopupCapability

internal suspend fun MainActivity.observeLivePopupOutcomes(capability: LivePopupCapability) {
    capability.liveOutcomes().collect(LivePopupOutcomeCollector(this))
}
