/*
 * Defines one-off effects for the life screen: opening a route from an OpsRouteRequest, or showing
 * a text message.
 */
package com.brivelix.life.impl.model.state

import com.brivelix.opsrouter.api.OpsRouteRequest

sealed interface LifeEffect {
    data class OpenRoute(
        val request: OpsRouteRequest
    ) : LifeEffect

    data class ShowMessage(
        val message: String
    ) : LifeEffect
}
