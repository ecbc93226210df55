/*
 * Checks that ApiFactory, after install hands it a NetworkComponentManager, builds Retrofit
 * services whose OkHttp chain runs the manager's default interceptors first, then the interceptors
 * named by @Interceptors in annotation order, each obtained from resolveInterceptor. The fake
 * manager records every resolve call in resolved and every interceptor run in chain, and its last
 * interceptor answers "pong" itself, so calls finish without a network. JUnit makes a new instance
 * per test, so both lists start empty, and each test calls install so it builds with this
 * instance's manager.
 */
package com.brivelix.architecture

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.architecture.network.NetworkComponentManager
import com.brivelix.architecture.network.annotation.Interceptors
import kotlin.reflect.KClass
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET

/** ApiFactory builds each service with the interceptors its @Interceptors names, resolved by the installed manager. */
class ApiFactoryTest {

    interface Routing : Interceptor
    interface Auth : Interceptor

    @Interceptors(Routing::class, Auth::class)
    interface AnnotatedApi {
        @GET("ping")
        fun ping(): Call<ResponseBody>
    }

    interface PlainApi {
        @GET("ping")
        fun ping(): Call<ResponseBody>
    }

    private val chain = mutableListOf<String>()
    private val resolved = mutableListOf<Pair<KClass<*>, KClass<*>>>()

    private val manager = object : NetworkComponentManager {
        override fun configureDefaultOkHttp(builder: OkHttpClient.Builder) {
            builder.addInterceptor(named("default"))
        }

        override fun configureDefaultRetrofit(retrofitBuilder: Retrofit.Builder, okHttpBuilder: OkHttpClient.Builder) {
            // The last interceptor answers, so no request leaves the process.
            retrofitBuilder.baseUrl("http://localhost/").client(okHttpBuilder.addInterceptor(answer).build())
        }

        // Records the (api, interceptor) pair so the tests can check which classes were asked for
        // and in what order, then returns an interceptor that logs the class's simple name, e.g.
        // "Routing".
        override fun resolveInterceptor(apiClass: KClass<*>, interceptorClass: KClass<out Interceptor>): Interceptor {
            resolved += apiClass to interceptorClass
            return named(interceptorClass.simpleName!!)
        }
    }

    /**
     * Appends its name to chain before proceeding, so chain lists interceptors in the order the
     * request passes through them.
     */
    private fun named(name: String) = Interceptor { chain.add(name); it.proceed(it.request()) }

    /**
     * Builds a 200 response around the request without calling proceed, which ends the chain here;
     * any interceptor expected in chain must run before this one.
     */
    private val answer = Interceptor {
        Response.Builder().request(it.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body("pong".toResponseBody("text/plain".toMediaType())).build()
    }

    @Test
    fun annotatedInterceptorsRunInDeclaredOrderAfterTheDefaults() {
        ApiFactory.install(manager)
        val body = ApiFactory.create(AnnotatedApi::class).ping().execute().body()!!.string()

        assertEquals("pong", body)
        assertEquals(listOf(AnnotatedApi::class to Routing::class, AnnotatedApi::class to Auth::class), resolved)
        // default comes first, then Routing and Auth in the order written in the annotation.
        assertEquals(listOf("default", "Routing", "Auth"), chain)
    }

    @Test
    fun apiWithoutAnnotationGetsOnlyTheDefaults() {
        ApiFactory.install(manager)
        ApiFactory.create(PlainApi::class).ping().execute()

        // With no annotation the manager is never asked to resolve anything.
        assertEquals(emptyList<Any>(), resolved)
        assertEquals(listOf("default"), chain)
    }
}
