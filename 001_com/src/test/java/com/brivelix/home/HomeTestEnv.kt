package com.brivelix.home

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.room.Room
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.brivelix.auth.AuthTestBackend
import com.brivelix.auth.impl.dao.TenantTokenSessionDao
import com.brivelix.habitat.runtime.HabitatFactory
import com.brivelix.habitat.runtime.registry.HabitatDaoProvider
import com.brivelix.habitat.runtime.registry.HabitatRegistry
import com.brivelix.home.impl.data.local.dao.HomeDao
import com.brivelix.home.impl.data.repository.HomeRepositoryProvider
import com.brivelix.home.impl.data.sync.HomeDeferredNetworkSignal
import com.brivelix.tenant.impl.dao.TenantCurrentSelectionDao
import com.brivelix.tenant.impl.dao.TenantDao
import com.brivelix.yuehome.database.AppDataBase
import java.util.concurrent.Executors
import kotlin.reflect.KClass
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * The auth/tenant backend stand-in plus the app's Room database (in memory) behind the DAO registry, as the app
 * shell wires them for the home and life areas.
 */
class HomeTestEnv : AutoCloseable {
    val backend = AuthTestBackend()
    val app get() = backend.app
    val appDb: AppDataBase = Room.inMemoryDatabaseBuilder(app, AppDataBase::class.java).build()

    init {
        System.setProperty("yuehome.API_HOST", backend.server.baseUrl())
        val daos: Map<KClass<*>, () -> Any> = mapOf(
            TenantDao::class to { backend.db.tenantDao },
            TenantCurrentSelectionDao::class to { backend.db.tenantCurrentSelectionDao },
            TenantTokenSessionDao::class to { backend.db.tenantTokenSessionDao },
            HomeDao::class to { appDb.homeDao() },
        )
        HabitatFactory.install(object : HabitatRegistry {
            override fun providers(): List<HabitatDaoProvider> = listOf(object : HabitatDaoProvider {
                override val daoFactories = daos
            })
        })
        HomeRepositoryProvider.clearCachedForTest()
        HomeDeferredNetworkSignal.reset()
        // WorkManager as the app starts it, a new instance for this test's application.
        val workConfig = Configuration.Builder()
            .setDefaultProcessName(android.app.Application.getProcessName())
            .setExecutor(Executors.newSingleThreadExecutor())
            .build()
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManager.initialize(app, workConfig)
    }

    private val activities = mutableListOf<ActivityController<*>>()

    /** A fragment as MainActivity hosts a tab: in an activity's content. */
    fun <F : Fragment> host(fragment: F): Pair<AppCompatActivity, F> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { activities += it }.get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    /** Waits up to 60 s for the areas' background work, running the main looper meanwhile. */
    fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "condition not met in time" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    fun <T : View> View.find(id: Int): T = findViewById(id)

    /** Starts an area's activity as a route or another page does. */
    fun <A : android.app.Activity> start(intent: android.content.Intent): A {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<A>
        return Robolectric.buildActivity(type, intent).setup().also { activities += it }.get()
    }

    override fun close() {
        // The pages stop collecting before the next test sets up the shared session managers again.
        activities.forEach { it.pause().stop().destroy() }
        backend.close()
        appDb.close()
    }
}
