/*
 * Exposes the assistant DAO to the habitat runtime. Its one factory lambda looks up the assistant
 * database singleton on each call and returns that database's assistant DAO.
 */
package com.brivelix.yuehome.habitat.generated.providers.com.brivelix.yuehome.database

import com.brivelix.assistant.impl.data.AssistantDao
import com.brivelix.habitat.runtime.registry.HabitatDaoProvider
import com.brivelix.yuehome.database.AssistantDataBase
import kotlin.reflect.KClass

class AssistantDataBaseHabitatDaoProvider : HabitatDaoProvider {
    override val daoFactories: Map<KClass<*>, () -> Any> = mapOf(
        AssistantDao::class to { AssistantDataBase.getInstance().assistantDao() },
    )
}
