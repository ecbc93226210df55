package com.brivelix.opsrouter.api

import android.content.Context
import com.brivelix.aster.runtime.Capability

interface OpsRouter : Capability {
    /**
     * Returns null when the request matches no route.
     */
    fun parse(request: OpsRouteRequest): OpsRouteTarget?
    /**
     * Listener defaults to null, so callers may leave it out.
     */
    fun dispatch(
        context: Context,
        request: OpsRouteRequest,
        listener: OpsRouteListener? = null,
    ): Boolean
}
