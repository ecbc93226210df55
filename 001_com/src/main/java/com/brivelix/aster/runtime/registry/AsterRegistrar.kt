/*
 * Receives route registrations as a path and Activity class, and capability registrations as a
 * name, an implementation class and a singleton flag.
 */
package com.brivelix.aster.runtime.registry

import android.app.Activity
import com.brivelix.aster.runtime.Capability

interface AsterRegistrar {
    fun registerRoute(path: String, activityClass: Class<out Activity>)

    fun registerCapability(
        name: String,
        implClass: Class<out Capability>,
        singleton: Boolean,
    )
}
