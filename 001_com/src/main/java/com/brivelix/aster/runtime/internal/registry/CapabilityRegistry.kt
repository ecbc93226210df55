package com.brivelix.aster.runtime.internal.registry

import android.app.Application
import com.brivelix.aster.runtime.Capability

/**
 * Capabilities registered by the installers, looked up by type. Nothing is created until the first
 * resolve; a singleton is then created once, initialised with the Application and reused.
 */
internal class CapabilityRegistry(registrations: List<Registration>) {
    class Registration(
        val name: String,
        val implClass: Class<out Capability>,
        val singleton: Boolean,
    ) {
        @Volatile
        var instance: Capability? = null
    }

    private val registrations = registrations.toList()

    /** The first registration whose class fits [type], or null when none does. */
    fun <T : Any> resolve(type: Class<T>, application: Application): T? {
        val registration = registrations.firstOrNull { type.isAssignableFrom(it.implClass) } ?: return null
        if (!registration.singleton) return type.cast(create(registration, application))
        registration.instance?.let { return type.cast(it) }
        // The monitor is re-entrant, so an initialize that resolves another capability on the same
        // thread does not block.
        synchronized(registration) {
            val instance = registration.instance ?: create(registration, application).also { registration.instance = it }
            return type.cast(instance)
        }
    }

    private fun create(registration: Registration, application: Application): Capability =
        registration.implClass.getDeclaredConstructor().newInstance().also { it.initialize(application) }
}
