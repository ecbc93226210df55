/*
 * Registry contract that returns the HabitatDaoProvider list, each provider mapping DAO classes to
 * factories.
 */
package com.brivelix.habitat.runtime.registry

interface HabitatRegistry {
    fun providers(): List<HabitatDaoProvider>
}
