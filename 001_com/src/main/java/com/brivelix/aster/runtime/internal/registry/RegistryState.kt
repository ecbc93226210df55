/*
 * Bundles the application with the route and capability registries it holds.
 */
package com.brivelix.aster.runtime.internal.registry

import android.app.Application

internal class RegistryState(
    val application: Application,
    val routeRegistry: RouteRegistry,
    val capabilityRegistry: CapabilityRegistry,
)
