/*
 * Maps each DAO interface class to a lambda that fetches that DAO from the app database singleton.
 * The lambdas run only when invoked, so AppDataBase.getInstance() is not called while the map is
 * built but on every factory call. Each call then asks the database for that one DAO.
 */
package com.brivelix.yuehome.habitat.generated.providers.com.brivelix.yuehome.database

import com.brivelix.auth.impl.dao.TenantTokenSessionDao
import com.brivelix.habitat.runtime.registry.HabitatDaoProvider
import com.brivelix.home.impl.data.local.dao.HomeDao
import com.brivelix.iot.scale.impl.dao.ScaleMeasurementOutboxDao
import com.brivelix.tenant.impl.dao.TenantCurrentSelectionDao
import com.brivelix.tenant.impl.dao.TenantDao
import com.brivelix.yuehome.database.AppDataBase
import com.brivelix.yuehome.database.dao.AppMetaDao
import kotlin.reflect.KClass

class AppDataBaseHabitatDaoProvider : HabitatDaoProvider {
    /**
     * Values are typed () -> Any, so only the key class ties an entry to the DAO its lambda
     * returns. If a key appeared twice, mapOf would keep the last entry.
     */
    override val daoFactories: Map<KClass<*>, () -> Any> = mapOf(
        AppMetaDao::class to { AppDataBase.getInstance().appMetaDao() },
        HomeDao::class to { AppDataBase.getInstance().homeDao() },
        ScaleMeasurementOutboxDao::class to { AppDataBase.getInstance().scaleMeasurementOutboxDao() },
        TenantTokenSessionDao::class to { AppDataBase.getInstance().tenantTokenSessionDao() },
        TenantDao::class to { AppDataBase.getInstance().tenantDao() },
        TenantCurrentSelectionDao::class to { AppDataBase.getInstance().tenantCurrentSelectionDao() },
    )
}
