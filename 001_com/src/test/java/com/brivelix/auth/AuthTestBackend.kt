/*
 * Builds the runtime of the auth and tenant areas inside a Robolectric test. It uses one
 * StubServer on a port fixed for the run, an in-memory Room database for the three tenant DAOs,
 * and a NetworkComponentManager that maps each interceptor type to an instance. The init block
 * wires local storage, Aster, the DAO registry and ApiFactory, then gives the center and tenant
 * session managers Retrofit factories made by retrofit(). It also clears the current tenant and
 * points the agreement links at the server. await and onMain let a test wait for work on
 * background scopes while the main looper keeps running, and loginBySms uses them to reach a
 * logged-in state with a tenant session.
 */
package com.brivelix.auth

import android.app.Application
import androidx.room.Room
import com.brivelix.architecture.network.ApiFactory
import com.brivelix.architecture.network.NetworkComponentManager
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.network.interceptor.CentralAuthInterceptor
import com.brivelix.auth.api.network.interceptor.TenantAuthInterceptor
import com.brivelix.auth.impl.dao.TenantTokenSessionDao
import com.brivelix.auth.impl.interceptor.CentralAuthInterceptorImpl
import com.brivelix.auth.impl.interceptor.TenantAuthInterceptorImpl
import com.brivelix.auth.impl.login.AuthLoginManager
import com.brivelix.auth.impl.repository.AuthRepository
import com.brivelix.auth.impl.session.CenterSessionManager
import com.brivelix.auth.impl.session.CenterSessionNetworkFactory
import com.brivelix.auth.impl.session.TenantSessionManager
import com.brivelix.auth.impl.session.TenantSessionNetworkFactory
import com.brivelix.common.network.interceptor.AppConfigAuthInterceptor
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import com.brivelix.common.network.interceptor.routing.TenantBaseUrlInterceptor
import com.brivelix.common.storage.LocalStore
import com.brivelix.habitat.runtime.HabitatFactory
import com.brivelix.habitat.runtime.registry.HabitatDaoProvider
import com.brivelix.habitat.runtime.registry.HabitatRegistry
import com.brivelix.stubkeystore.HostAndroidKeyStore
import com.brivelix.stubserver.StubServer
import com.brivelix.tenant.impl.dao.TenantCurrentSelectionDao
import com.brivelix.tenant.impl.dao.TenantDao
import com.brivelix.tenant.impl.manager.TenantContextManager
import com.brivelix.tenant.impl.network.interceptor.TenantUrlRoutingInterceptor
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Wires the auth and tenant areas to the in-process backend stand-in the way the app shell's network setup does:
 * central requests to the server, tenant requests through the tenant gateway routing, the area's Room DAOs.
 */
class AuthTestBackend : AutoCloseable {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Started on the port shared by the whole run, so every instance serves the same base URL and
     * clients kept from an earlier test still reach it.
     */
    val server: StubServer = StubServer.start(port)
    /**
     * DAO calls also run on the test's own thread, inside the runBlocking checks of loginBySms and
     * the tests, which Room refuses without allowMainThreadQueries.
     */
    val db: AuthTestDataBase = Room.inMemoryDatabaseBuilder(app, AuthTestDataBase::class.java)
        .allowMainThreadQueries()
        .build()

    private val network = object : NetworkComponentManager {
        // Leaves the default client as it is; interceptors are added per client in retrofit().
        override fun configureDefaultOkHttp(builder: OkHttpClient.Builder) = Unit

        override fun configureDefaultRetrofit(retrofitBuilder: Retrofit.Builder, okHttpBuilder: OkHttpClient.Builder) {
            // The trailing slash is needed because Retrofit rejects a base URL that does not end
            // in '/'; the Gson converter and the client built from the given builder complete the
            // setup.
            retrofitBuilder.baseUrl(server.baseUrl() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpBuilder.build())
        }

        // apiClass is ignored, so the choice depends only on the interceptor type. Central and
        // app-config auth both get the central auth implementation, and any type not listed fails
        // at once with an error naming it.
        override fun resolveInterceptor(apiClass: KClass<*>, interceptorClass: KClass<out Interceptor>): Interceptor =
            when (interceptorClass) {
                CentralBaseUrlInterceptor::class -> CentralBaseUrlInterceptor(server.baseUrl())
                CentralAuthInterceptor::class -> CentralAuthInterceptorImpl()
                AppConfigAuthInterceptor::class -> CentralAuthInterceptorImpl()
                TenantBaseUrlInterceptor::class -> TenantUrlRoutingInterceptor()
                TenantAuthInterceptor::class -> TenantAuthInterceptorImpl()
                else -> error("No interceptor for $interceptorClass")
            }
    }

    init {
        HostAndroidKeyStore.install()
        LocalStore.initialize(app)
        // A fresh install: no SMS countdown left from an earlier test.
        runBlocking { LocalStore.space("auth").clear() }
        // Brings Aster back to the app's own registries, so capabilities such as TenantCapability
        // and AuthCapability resolve in the tests.
        Aster.initialize(app)
        HabitatFactory.install(object : HabitatRegistry {
            override fun providers(): List<HabitatDaoProvider> = listOf(object : HabitatDaoProvider {
                // Each factory reads the DAO from db when called, so every lookup gets the
                // instance that this database holds.
                override val daoFactories: Map<KClass<*>, () -> Any> = mapOf(
                    TenantDao::class to { db.tenantDao },
                    TenantCurrentSelectionDao::class to { db.tenantCurrentSelectionDao },
                    TenantTokenSessionDao::class to { db.tenantTokenSessionDao },
                )
            })
        })
        // ApiFactory gets the same manager that retrofit() uses, so the clients it builds resolve
        // interceptors the same way.
        ApiFactory.install(network)
        CenterSessionManager.initialize(
            application = app,
            factory = object : CenterSessionNetworkFactory {
                override fun createRetrofit() = retrofit(CentralBaseUrlInterceptor::class)
            },
        )
        // The authorization client goes to the central server with the central token attached,
        // while the refresh client goes only through tenant URL routing.
        TenantSessionManager.initialize(
            authorizationFactory = object : TenantSessionNetworkFactory {
                override fun createRetrofit() = retrofit(CentralBaseUrlInterceptor::class, CentralAuthInterceptor::class)
            },
            refreshFactory = object : TenantSessionNetworkFactory {
                override fun createRetrofit() = retrofit(TenantBaseUrlInterceptor::class)
            },
        )
        // Every instance starts with no current tenant selected.
        TenantContextManager.setCurrentTenant(null)
        AuthLoginManager.configureAgreementUrls(
            userAgreementUrl = server.baseUrl() + "/protocol/client.html",
            privacyPolicyUrl = server.baseUrl() + "/protocol/privacy.html",
        )
    }

    /** Waits up to 60 s for work that the area finishes on its own background scopes. */
    fun await(condition: () -> Boolean) {
        // Each pass idles the main looper, so posted main-thread work, coroutines on
        // Dispatchers.Main included, can run, then sleeps 20 ms; past 60 s the check throws
        // IllegalStateException and fails the test.
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "condition not met in time" }
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** Runs [block] in a coroutine on the main thread, as an activity's scope would, and waits for its result. */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    fun <T> onMain(block: suspend () -> T): T {
        // The coroutine is only scheduled here and runs when await idles the main looper, which is
        // why completion is polled; getCompleted rethrows if block failed.
        val result = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main)
            .async { block() }
        await { result.isCompleted }
        return result.getCompleted()
    }

    /**
     * Builds a fresh client on each call, adding each named interceptor in the order given, then
     * applies the shared defaults for base URL, converter and client.
     */
    fun retrofit(vararg interceptors: KClass<out Interceptor>): Retrofit {
        val okHttp = OkHttpClient.Builder()
        // Any::class fills the API-class argument, which resolveInterceptor does not read.
        interceptors.forEach { okHttp.addInterceptor(network.resolveInterceptor(Any::class, it)) }
        return Retrofit.Builder().also { network.configureDefaultRetrofit(it, okHttp) }.build()
    }

    /**
     * Signs in by SMS through the area's repository, as the SMS login page does, and waits for the warm-up that
     * follows a login (tenant list, then the session of the current tenant [tenantId]).
     */
    fun loginBySms(mobile: String, tenantId: String? = "1") {
        // The code is read back from the server's record, so the login uses exactly what was sent;
        // collect() drains each flow, so both calls finish before the next step.
        runBlocking {
            val repository = AuthRepository()
            repository.sendLoginSmsCode(mobile).collect()
            repository.loginWithSmsCode(mobile, server.lastSmsCode(mobile)).collect()
        }
        // Fails at once if the login left no user id.
        val userId = checkNotNull(CenterSessionManager.userId)
        // A null tenantId skips the wait; otherwise this waits until the warm-up has stored a
        // token session for that user and tenant.
        if (tenantId != null) await { runBlocking { db.tenantTokenSessionDao.session(userId, tenantId) } != null }
    }

    override fun close() {
        server.stop()
        db.close()
    }

    private companion object {
        /** One port for the whole run: the area keeps its API clients for the life of the process, as the app does. */
        val port: Int by lazy { java.net.ServerSocket(0).use { it.localPort } }
    }
}
