/*
 * Defines a closed set of effect values, so a `when` over HomeEffect can be exhaustive. The
 * live-room and ops-route cases each carry a failureMessage string next to their target.
 */
package com.brivelix.home.impl.model.effect

import com.brivelix.home.impl.model.domain.HomeLive
import com.brivelix.home.impl.tracker.HomeTrackEvent
import com.brivelix.opsrouter.api.OpsRouteRequest

sealed interface HomeEffect {
    data class ShowMessage(val message: String) : HomeEffect
    data class OpenLiveRoom(val live: HomeLive, val failureMessage: String) : HomeEffect
    data class OpenOpsRoute(val request: OpsRouteRequest, val failureMessage: String) : HomeEffect
    data class TrackEvent(val event: HomeTrackEvent) : HomeEffect
}
