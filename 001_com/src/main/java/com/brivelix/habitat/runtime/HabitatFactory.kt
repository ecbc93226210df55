package com.brivelix.habitat.runtime

import android.app.Application
import androidx.annotation.VisibleForTesting
import com.brivelix.habitat.runtime.internal.LogcatErrorHandler
import com.brivelix.habitat.runtime.registry.HabitatRegistry
import kotlin.reflect.KClass

/** Hands out DAOs through the factories of the generated Habitat registry. */
object HabitatFactory {
    private const val REGISTRY_CLASS_NAME = "com.brivelix.yuehome.habitat.generated.GeneratedHabitatRegistry"

    @Volatile
    private var daoFactories: Map<KClass<*>, () -> Any>? = null

    /** Merges every provider's factories; no database is opened here. */
    fun initialize(application: Application) {
        val registry = try {
            Class.forName(REGISTRY_CLASS_NAME).getDeclaredConstructor().newInstance() as HabitatRegistry
        } catch (e: ClassNotFoundException) {
            LogcatErrorHandler.warning("No Habitat registry in ${application.packageName}.", e)
            null
        }
        install(registry)
    }

    @VisibleForTesting
    internal fun install(registry: HabitatRegistry?) {
        val merged = LinkedHashMap<KClass<*>, () -> Any>()
        registry?.providers()?.forEach { merged.putAll(it.daoFactories) }
        daoFactories = merged
    }

    /**
     * The DAO of [daoClass], or null when no provider has it or its factory fails.
     *
     * @throws IllegalStateException before [initialize].
     */
    fun <T : Any> get(daoClass: KClass<T>): T? {
        val factories = checkNotNull(daoFactories) { "HabitatFactory is not initialized." }
        val factory = factories[daoClass]
        if (factory == null) {
            LogcatErrorHandler.warning("No DAO factory for ${daoClass.java.name}.")
            return null
        }
        return try {
            daoClass.java.cast(factory())
        } catch (e: Exception) {
            LogcatErrorHandler.error("Creating ${daoClass.java.name} failed.", e)
            null
        }
    }
}
