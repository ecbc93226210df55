/*
 * Supplies the habitat registry with two DAO providers, one for the assistant database and one for
 * the app database. It returns them in that order as a new list on each call.
 */
package com.brivelix.yuehome.habitat.generated

import com.brivelix.habitat.runtime.registry.HabitatDaoProvider
import com.brivelix.habitat.runtime.registry.HabitatRegistry
import com.brivelix.yuehome.habitat.generated.providers.com.brivelix.yuehome.database.AppDataBaseHabitatDaoProvider
import com.brivelix.yuehome.habitat.generated.providers.com.brivelix.yuehome.database.AssistantDataBaseHabitatDaoProvider

class GeneratedHabitatRegistry : HabitatRegistry {
    override fun providers(): List<HabitatDaoProvider> {
        return listOf(
            AssistantDataBaseHabitatDaoProvider(),
            AppDataBaseHabitatDaoProvider(),
        )
    }
}
