/*
 * Sets up a signed-in test environment for the IoT scale code. It empties the scale's local
 * stores, gives Robolectric's connectivity an internet-capable network and logs in over SMS
 * against the test backend. It then installs an ApiFactory component manager and a HabitatFactory
 * registry, which send every API and DAO lookup to the backend's server and databases. The one
 * exception is the scale outbox DAO, which comes from a separate in-memory Room database whose
 * implementation class is declared below. Tests drive the app with await and nextStarted, bind a
 * scale with bindScale, and must call close, which shuts the outbox database before the backend.
 */
package com.brivelix.iot

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.brivelix.architecture.network.ApiFactory
import com.brivelix.architecture.network.NetworkComponentManager
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.AuthTestBackend
import com.brivelix.auth.api.network.interceptor.CentralAuthInterceptor
import com.brivelix.auth.impl.dao.TenantTokenSessionDao
import com.brivelix.auth.impl.interceptor.CentralAuthInterceptorImpl
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import com.brivelix.habitat.runtime.HabitatFactory
import com.brivelix.habitat.runtime.registry.HabitatDaoProvider
import com.brivelix.habitat.runtime.registry.HabitatRegistry
import com.brivelix.iot.api.network.interceptor.IotTelemetryBaseUrlInterceptor
import com.brivelix.iot.api.network.interceptor.IotTelemetrySignInterceptor
import com.brivelix.iot.impl.data.local.IotSecretKeyStore
import com.brivelix.iot.impl.interceptor.IotTelemetrySignInterceptorImpl
import com.brivelix.iot.scale.impl.ble.ScaleBindingSession
import com.brivelix.iot.scale.impl.dao.ScaleMeasurementOutboxDao
import com.brivelix.iot.scale.impl.dao.ScaleMeasurementOutboxDao_Impl
import com.brivelix.iot.scale.impl.data.ScaleBindingRepository
import com.brivelix.iot.scale.impl.data.local.ScaleDeviceLocalStore
import com.brivelix.iot.scale.impl.data.local.ScaleMeasurementLocalReportCache
import com.brivelix.iot.scale.impl.data.local.ScaleSettingsLocalStore
import com.brivelix.iot.scale.impl.data.local.ScaleUserProfileLocalStore
import com.brivelix.iot.scale.impl.model.domain.ScaleDevice
import com.brivelix.iot.scale.impl.model.domain.ScaleDeviceType
import com.brivelix.iot.scale.impl.model.domain.ScaleUserProfile
import com.brivelix.stubscale.StandInScale
import com.brivelix.tenant.impl.dao.TenantCurrentSelectionDao
import com.brivelix.tenant.impl.dao.TenantDao
import java.time.Duration
import kotlin.reflect.KClass
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A signed-in user against the backend stand-in, with the network the app shell builds for the IoT area (central
 * API and the telemetry host, both the stub server) and the scale outbox table of AppDataBase.
 */
class IotTestEnv(mobile: String = "13800000021") : AutoCloseable {
    val backend = AuthTestBackend()
    val server get() = backend.server
    val app = backend.app
    /**
     * Built during construction, before init runs, so init's failure path can close it.
     * allowMainThreadQueries lets tests call the DAO directly, since Robolectric runs tests on the
     * main thread.
     */
    private val outboxDb = Room.inMemoryDatabaseBuilder(app, IotOutboxTestDataBase::class.java).allowMainThreadQueries().build()
    /**
     * Delegates to the database's lazy DAO, so every read returns the same instance, and the
     * Habitat registry below hands out that one.
     */
    val outboxDao: ScaleMeasurementOutboxDao get() = outboxDb.outboxDao

    init {
        // A fresh install: LocalStore keeps its spaces for the whole run, so the scale's are emptied.
        IotSecretKeyStore.clear()
        ScaleBindingSession.clear()
        // The local stores' clear calls finish inside runBlocking, so each store is empty before
        // login starts.
        runBlocking {
            ScaleDeviceLocalStore.clear()
            ScaleUserProfileLocalStore.clear()
            ScaleSettingsLocalStore.clear()
            ScaleMeasurementLocalReportCache().clear()
        }
        // An installed build has a network.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Marks the active network as having NET_CAPABILITY_INTERNET in the shadow
        // ConnectivityManager, so code that reads the network's capabilities sees an online
        // device.
        shadowOf(connectivity).setNetworkCapabilities(
            connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) },
        )
        // If login throws, close releases the outbox database and backend already opened, and the
        // original error is then rethrown so the test fails with it.
        runCatching { backend.loginBySms(mobile, tenantId = null) }.onFailure { close(); throw it }
        // The central API and the telemetry host both resolve to this one server URL.
        val base = server.baseUrl()
        ApiFactory.install(object : NetworkComponentManager {
            override fun configureDefaultOkHttp(builder: OkHttpClient.Builder) = Unit

            override fun configureDefaultRetrofit(retrofitBuilder: Retrofit.Builder, okHttpBuilder: OkHttpClient.Builder) {
                // Retrofit requires a base URL that ends in a slash, hence the appended '/'. The
                // client is built from the OkHttp builder passed in.
                retrofitBuilder.baseUrl("$base/").addConverterFactory(GsonConverterFactory.create()).client(okHttpBuilder.build())
            }

            // Maps each interceptor class an API asks for to an instance: both base-URL
            // interceptors get the server's URL, and the auth and signing interceptors are the
            // real implementations. Any other class makes error throw IllegalStateException as
            // soon as it is resolved.
            override fun resolveInterceptor(apiClass: KClass<*>, interceptorClass: KClass<out Interceptor>): Interceptor =
                when (interceptorClass) {
                    CentralBaseUrlInterceptor::class -> CentralBaseUrlInterceptor(base)
                    CentralAuthInterceptor::class -> CentralAuthInterceptorImpl()
                    IotTelemetryBaseUrlInterceptor::class -> IotTelemetryBaseUrlInterceptor(base)
                    IotTelemetrySignInterceptor::class -> IotTelemetrySignInterceptorImpl()
                    else -> error("No interceptor for $interceptorClass")
                }
        })
        // Each lambda runs on lookup and reads the DAO from the backend's database, so tenant and
        // token tables are shared with the auth backend. Outbox rows alone live in outboxDb.
        val db = backend.db
        HabitatFactory.install(object : HabitatRegistry {
            override fun providers(): List<HabitatDaoProvider> = listOf(object : HabitatDaoProvider {
                override val daoFactories: Map<KClass<*>, () -> Any> = mapOf(
                    TenantDao::class to { db.tenantDao },
                    TenantCurrentSelectionDao::class to { db.tenantCurrentSelectionDao },
                    TenantTokenSessionDao::class to { db.tenantTokenSessionDao },
                    ScaleMeasurementOutboxDao::class to { outboxDao },
                )
            })
        })
    }

    /**
     * Looks the capability up in Aster by its Java class. checkNotNull throws
     * IllegalStateException when nothing is registered for T.
     */
    inline fun <reified T : Any> capability(): T = checkNotNull(Aster.resolve(T::class.java))

    /** Runs the main looper (advancing its clock) until [condition] holds; network and disk work runs on other threads. */
    fun await(timeoutMs: Long = 60_000, condition: () -> Boolean) {
        // The deadline uses wall-clock time, but each pass advances the looper's own clock by 100
        // ms. A main-thread task posted 1 s ahead therefore runs within about ten passes, long
        // before a real second has gone by.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The condition is checked before the deadline, so even timeoutMs = 0 evaluates it
            // once, after one idle.
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            // The real sleep gives network and disk threads time to work between passes, since
            // idling the looper does not run them.
            Thread.sleep(20)
        }
    }

    /** The next activity the app started, once it has started one. */
    fun nextStarted(): Intent {
        var intent: Intent? = null
        // Robolectric's nextStartedActivity removes the intent it returns, so the intent is kept
        // the first time it appears; a later read would find the queue without it.
        await { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        // Non-null here, because await returns only after the condition stored an intent; on
        // timeout await throws first.
        return intent!!
    }

    /** The scale bound the way the profile page binds it (member profile saved, binding made, both stored locally). */
    fun bindScale(scale: StandInScale, type: ScaleDeviceType) = runBlocking {
        // Makes the same repository call the profile page makes, with a fixed profile (male, born
        // 1990, 175 cm), and returns only the device from its result.
        ScaleBindingRepository().saveProfileAndBindDevice(
            ScaleDevice(scale.mac, "OKOK Scale", type),
            ScaleUserProfile(genderMale = true, birthYear = 1990, heightCm = 175),
        ).device
    }

    override fun close() {
        // Also called from init's failure path, so it may only touch objects built before login.
        outboxDb.close()
        backend.close()
    }
}

/** The scale outbox table as AppDataBase creates it, for the committed ScaleMeasurementOutboxDao_Impl. */
abstract class IotOutboxTestDataBase : RoomDatabase() {
    /**
     * Room.inMemoryDatabaseBuilder creates the class named IotOutboxTestDataBase_Impl in this
     * package by reflection, so the subclass below must keep that name. The DAO is made once, on
     * first use, against the built database.
     */
    val outboxDao: ScaleMeasurementOutboxDao by lazy { ScaleMeasurementOutboxDao_Impl(this) }
}

/**
 * Provides what Room's generated database class would: the outbox table with the columns
 * ScaleMeasurementOutboxDao_Impl reads and writes, plus the master table, tracker and clear logic.
 */
class IotOutboxTestDataBase_Impl : IotOutboxTestDataBase() {
    /**
     * Version 1, with one string as both identity hash and legacy hash. Each build starts from an
     * empty in-memory database, so createAllTables runs and no migration is involved.
     */
    override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(1, HASH, HASH) {
        override fun createAllTables(connection: SQLiteConnection) {
            // Column names and nullability must match what ScaleMeasurementOutboxDao_Impl binds:
            // only telemetry_request_json may be null, and message_id is the primary key.
            connection.execSQL("CREATE TABLE IF NOT EXISTS `$TABLE` (`message_id` TEXT NOT NULL, `device_id` TEXT NOT NULL, `device_mac` TEXT NOT NULL, `server_product_id` TEXT NOT NULL, `measure_time` TEXT NOT NULL, `collected_at_ms` INTEGER NOT NULL, `measurement_request_json` TEXT NOT NULL, `telemetry_request_json` TEXT, `indicators_json` TEXT NOT NULL, `telemetry_synced` INTEGER NOT NULL, `business_synced` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `last_attempt_at_ms` INTEGER NOT NULL, `created_at_ms` INTEGER NOT NULL, `updated_at_ms` INTEGER NOT NULL, PRIMARY KEY(`message_id`))")
            connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // Room keeps the identity hash in row 42 of room_master_table and compares it with the
            // delegate's hash when it opens an existing database.
            connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$HASH')")
        }

        override fun dropAllTables(connection: SQLiteConnection) = connection.execSQL("DROP TABLE IF EXISTS `$TABLE`")
        override fun onCreate(connection: SQLiteConnection) {}
        // Starts the invalidation tracker on the open connection, which Room's observed queries
        // rely on to learn of writes to the outbox table.
        override fun onOpen(connection: SQLiteConnection) { internalInitInvalidationTracker(connection) }
        override fun onPreMigrate(connection: SQLiteConnection) {}
        override fun onPostMigrate(connection: SQLiteConnection) {}
        // Always reports the schema as valid, so a column mismatch with the DAO appears only when
        // a query runs, not at open.
        override fun onValidateSchema(connection: SQLiteConnection): ValidationResult = ValidationResult(true, null)
    }

    /**
     * Tracks only the outbox table, whose name must equal the one the DAO's queries observe.
     */
    override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this, mutableMapOf(), mutableMapOf(), TABLE)
    /**
     * false means no foreign-key handling during the clear; the table declares no foreign keys.
     */
    override fun clearAllTables() = super.performClear(false, TABLE)
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = emptyMap()
    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = emptySet()
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
        emptyList()

    private companion object {
        const val HASH = "5c0d2b6e8f1a4c3d9e7b0a1f2c3d4e5f"
        const val TABLE = "iot_scale_measurement_outbox"
    }
}
