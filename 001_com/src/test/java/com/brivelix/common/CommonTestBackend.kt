/*
 * Sets up the network layer so Retrofit services built through ApiFactory reach the in-process
 * StubServer instead of a real host. install first initializes LocalStore, then registers a
 * NetworkComponentManager that gives Retrofit the server URL, a Gson converter and a plain OkHttp
 * client. Interceptors are looked up by class alone: the routing one is bound to the same URL, the
 * auth one passes requests on unchanged, and any other class fails. awaitOnMain lets tests wait
 * for results that background work posts back to the Robolectric main looper.
 */
package com.brivelix.common

import android.app.Application
import android.os.Looper
import com.brivelix.architecture.network.ApiFactory
import com.brivelix.architecture.network.NetworkComponentManager
import com.brivelix.common.network.interceptor.AppConfigAuthInterceptor
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import com.brivelix.common.storage.LocalStore
import com.brivelix.stubserver.StubServer
import kotlin.reflect.KClass
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Points common's Retrofit services at the in-process backend stand-in, as the app shell's network setup does.
 * One server for all tests: AppConfigManager and AppUpdateManager keep the service they built first.
 */
object CommonTestBackend {
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system choose a free port; the lazy delegate starts the server on first
     * access and reuses it for the life of the JVM.
     */
    val server: StubServer by lazy { StubServer.start(0) }

    /**
     * The default argument reads server.baseUrl(), so calling install with no arguments also
     * starts the server if it is not yet running.
     */
    fun install(baseUrl: String = server.baseUrl()) {
        LocalStore.initialize(app)
        ApiFactory.install(object : NetworkComponentManager {
            override fun configureDefaultOkHttp(builder: OkHttpClient.Builder) = Unit

            override fun configureDefaultRetrofit(retrofitBuilder: Retrofit.Builder, okHttpBuilder: OkHttpClient.Builder) {
                // Retrofit rejects a base URL whose path does not end in "/", so a slash is
                // appended to the server's URL.
                retrofitBuilder.baseUrl("$baseUrl/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpBuilder.build())
            }

            // apiClass is ignored, so every service gets the same interceptor instance type for a
            // given interceptor class.
            override fun resolveInterceptor(apiClass: KClass<*>, interceptorClass: KClass<out Interceptor>): Interceptor =
                when (interceptorClass) {
                    CentralBaseUrlInterceptor::class -> CentralBaseUrlInterceptor(baseUrl)
                    AppConfigAuthInterceptor::class -> object : AppConfigAuthInterceptor {
                        override fun intercept(chain: Interceptor.Chain) = chain.proceed(chain.request())
                    }
                    else -> error("No interceptor for $interceptorClass")
                }
        })
    }
}

/** Runs the main looper until [value] gives non-null (work on IO threads posts back to it). */
fun <T : Any> awaitOnMain(timeoutMillis: Long = 60_000, value: () -> T?): T {
    // Each loop idles the main looper, polls, checks the deadline, then sleeps 20 ms; with the
    // 60_000 ms default that is at most about 3000 polls.
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        // The deadline is checked only after polling, so a value that appears on the last pass is
        // still returned.
        check(System.currentTimeMillis() < end) { "Timed out" }
        Thread.sleep(20)
    }
}
