/*
 * Maps path strings to Activity classes and checks each target only when it is looked up. The
 * class keeps a copy of the given map. contains answers membership without validating, while find
 * validates a target before returning it.
 */
package com.brivelix.aster.runtime.internal.registry

import android.app.Activity
import java.lang.reflect.Modifier

internal class RouteRegistry(
    routes: Map<String, Class<out Activity>>,
) {
    /**
     * toMap copies the entries, so later changes to the caller's map are not seen here.
     */
    private val routes = routes.toMap()

    fun contains(path: String): Boolean = path in routes

    fun find(path: String): Class<out Activity>? {
        // An unknown path gives null instead of throwing, and only a known path reaches
        // validation.
        val rawRoute = routes[path] ?: return null
        return validateTarget(path, rawRoute)
    }

    private fun validateTarget(
        path: String,
        activityClass: Class<out Activity>,
    ): Class<out Activity> {
        // Each check throws IllegalStateException naming the path and class, so a bad target fails
        // on its first find, not at construction.
        check(Activity::class.java.isAssignableFrom(activityClass)) {
            "Invalid route target for path '$path': '${activityClass.name}' must extend android.app.Activity."
        }
        check(Modifier.isPublic(activityClass.modifiers)) {
            "Invalid route target for path '$path': '${activityClass.name}' must be public."
        }
        check(!Modifier.isAbstract(activityClass.modifiers)) {
            "Invalid route target for path '$path': '${activityClass.name}' must be a concrete Activity class."
        }
        check(!activityClass.isMemberClass || Modifier.isStatic(activityClass.modifiers)) {
            "Invalid route target for path '$path': '${activityClass.name}' must not be a non-static inner class."
        }
        return activityClass
    }
}
