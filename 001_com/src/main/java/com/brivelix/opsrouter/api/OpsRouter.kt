package com.brivelix.opsrouter.api

import android.content.Context
import com.brivelix.aster.runtime.Capability

interface OpsRouter : Capability {
    /**
     * Returns a non-null target, so every request maps to some subtype.
     */
    fun parse(request: OpsRouteRequest): OpsRouteTarget
    /**
     * Listener defaults to null, so callers may leave it out.
     */
    fun dispatch(
        context: Context,
        request: OpsRouteRequest,
        listener: OpsRouteListener? = null,
    ): Boolean
}
