/*
 * Checks that HabitatFactory.get returns the exact object a registered provider's factory builds,
 * and returns null both when that factory throws and when no provider maps the requested class.
 */
package com.brivelix.habitat.runtime

import com.brivelix.habitat.runtime.registry.HabitatDaoProvider
import com.brivelix.habitat.runtime.registry.HabitatRegistry
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
class HabitatFactoryTest {
    /**
     * Its factory hands back one fixed instance, so the lookup can be checked by identity.
     */
    class WorkingDao

    /**
     * Its factory throws, so the test can show how get handles a failing factory.
     */
    class ClosedDatabaseDao

    @Test
    fun daoComesFromItsProviderAndIsNullWhenUnknownOrItsFactoryFails() {
        val dao = WorkingDao()
        // install runs before any get, so the three lookups below all see this one provider and
        // its two-entry map.
        HabitatFactory.install(object : HabitatRegistry {
            override fun providers(): List<HabitatDaoProvider> = listOf(object : HabitatDaoProvider {
                override val daoFactories: Map<KClass<*>, () -> Any> = mapOf(
                    WorkingDao::class to { dao },
                    ClosedDatabaseDao::class to { throw IllegalStateException("database not initialised") },
                )
            })
        })

        assertSame(dao, HabitatFactory.get(WorkingDao::class))
        // The IllegalStateException thrown by the factory does not reach the test; get turns it
        // into null.
        assertNull(HabitatFactory.get(ClosedDatabaseDao::class))
        // String is in no factory map, so the unknown-class case also gives null.
        assertNull(HabitatFactory.get(String::class))
    }
}
