/*
 * Collects navigation routes and capabilities from a fixed list of installer classes found by
 * name. initialize loads each class present, creates it and passes the list to install, which lets
 * every installer register into a local map and list through an anonymous registrar and then
 * publishes both in one RegistryState. resolve, and Postcard when it builds an Intent, read that
 * state through requireState, so initialize must run before either.
 */
package com.brivelix.aster.runtime

import android.app.Activity
import android.app.Application
import androidx.annotation.VisibleForTesting
import com.brivelix.aster.runtime.internal.registry.CapabilityRegistry
import com.brivelix.aster.runtime.internal.registry.RegistryState
import com.brivelix.aster.runtime.internal.registry.RouteRegistry
import com.brivelix.aster.runtime.registry.AsterRegistrar
import com.brivelix.aster.runtime.registry.AsterRegistryInstaller

/** Router and capability registry filled by each module's generated installer. */
object Aster {
    /** The generated installers; a module left out of the app has none and is skipped. */
    private val INSTALLER_CLASS_NAMES = listOf(
        "com.brivelix.yuehome.aster.generated.AsterGeneratedRegistry",
        "com.brivelix.assistant.impl.aster.generated.AsterGeneratedRegistry",
        "com.brivelix.auth.impl.aster.generated.AsterGeneratedRegistry",
        "com.brivelix.content.detail.impl.aster.generated.AsterGeneratedRegistry",
        "com.brivelix.home.impl.aster.generated.AsterGeneratedRegistry",
        "com.brivelix.iot.impl.aster.generated.AsterGeneratedRegistry",
        "com.brivelix.iot.scale.impl.aster.generated.AsterGeneratedRegistry",
        "com.brivelix.life.impl.aster.generated.AsterGeneratedRegistry",
        "com.brivelix.live.impl.aster.generated.AsterGeneratedRegistry",
        "com.brivelix.opsrouter.impl.aster.generated.AsterGeneratedRegistry",
        "com.brivelix.popup.impl.aster.generated.AsterGeneratedRegistry",
        "com.brivelix.tenant.impl.aster.generated.AsterGeneratedRegistry",
        "com.brivelix.user.impl.aster.generated.AsterGeneratedRegistry",
    )

    @Volatile
    private var state: RegistryState? = null

    /** Runs every installer present and publishes the routes and capabilities together. */
    fun initialize(application: Application) {
        // A class that cannot be found is dropped; any other reflection failure, such as a missing
        // no-argument constructor or a class that is not an AsterRegistryInstaller, propagates out
        // of initialize.
        val installers = INSTALLER_CLASS_NAMES.mapNotNull { className ->
            val installerClass = try {
                Class.forName(className)
            } catch (_: ClassNotFoundException) {
                return@mapNotNull null
            }
            installerClass.getDeclaredConstructor().newInstance() as AsterRegistryInstaller
        }
        install(application, installers)
    }

    @VisibleForTesting
    internal fun install(application: Application, installers: List<AsterRegistryInstaller>) {
        // A path registered twice keeps the class from the later installer in list order, while
        // its position in the map stays where it was first inserted.
        val routes = LinkedHashMap<String, Class<out Activity>>()
        // Capabilities keep every registration in order; CapabilityRegistry.resolve takes the
        // first whose class fits, so here the earlier installer wins.
        val capabilities = ArrayList<CapabilityRegistry.Registration>()
        val registrar = object : AsterRegistrar {
            override fun registerRoute(path: String, activityClass: Class<out Activity>) {
                routes[path] = activityClass
            }

            override fun registerCapability(name: String, implClass: Class<out Capability>, singleton: Boolean) {
                capabilities += CapabilityRegistry.Registration(name, implClass, singleton)
            }
        }
        installers.forEach { it.install(registrar) }
        // The volatile state is assigned once after all installers finish, so readers see either
        // the previous registry or the complete new one, never a half-filled one.
        state = RegistryState(application, RouteRegistry(routes), CapabilityRegistry(capabilities))
    }

    /** The registered capability that implements [clazz], or null when none does. */
    fun <T : Any> resolve(clazz: Class<T>): T? {
        val current = requireState()
        return current.capabilityRegistry.resolve(clazz, current.application)
    }

    /**
     * No lookup happens here; an unknown path only shows up when the Postcard navigates or
     * launches and returns false.
     */
    fun build(path: String): Postcard = Postcard(path)

    internal fun requireState(): RegistryState = checkNotNull(state) { "Aster is not initialized." }
}
