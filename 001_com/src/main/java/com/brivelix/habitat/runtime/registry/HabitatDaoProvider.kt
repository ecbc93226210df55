package com.brivelix.habitat.runtime.registry

import kotlin.reflect.KClass

/** Supplies DAO factories keyed by DAO class. */
interface HabitatDaoProvider {
    /**
     * Keyed by DAO class; each factory's result is typed only as Any.
     */
    val daoFactories: Map<KClass<*>, () -> Any>
}
