/*
 * Builds one Retrofit service per API interface from the installed NetworkComponentManager and
 * caches it. install must run before create. It replaces the manager and clears the cache, so
 * services built afterwards use the new configuration. create builds a service on its first
 * request for a class and returns the cached instance after that.
 */
package com.brivelix.architecture.network

import com.brivelix.architecture.network.annotation.Interceptors
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * 按接口上的 @Interceptors 创建 Retrofit 服务：先应用默认 OkHttp 配置，再按声明顺序加入拦截器。
 * 同一接口的服务实例会被缓存，重新 install 时清空。
 */
object ApiFactory {

    @Volatile
    private var componentManager: NetworkComponentManager? = null
    private val services = ConcurrentHashMap<KClass<*>, Any>()

    fun install(networkComponentManager: NetworkComponentManager) {
        componentManager = networkComponentManager
        services.clear()
    }

    fun <T : Any> create(apiClass: KClass<T>): T {
        // Throws IllegalStateException naming the API when install has not been called yet.
        val manager = checkNotNull(componentManager) {
            "ApiFactory is not installed. api=${apiClass.qualifiedName}"
        }
        // computeIfAbsent runs build at most once per class, even under concurrent calls. The cast
        // holds because the value stored under apiClass always comes from build for that same
        // class.
        @Suppress("UNCHECKED_CAST")
        return services.computeIfAbsent(apiClass) { build(manager, apiClass) } as T
    }

    private fun <T : Any> build(manager: NetworkComponentManager, apiClass: KClass<T>): T {
        val okHttpBuilder = OkHttpClient.Builder().also(manager::configureDefaultOkHttp)
        // Interceptors are added after the default configuration, in annotation order. An
        // interface without the annotation gets only the defaults.
        apiClass.java.getAnnotation(Interceptors::class.java)?.value?.forEach { interceptorClass ->
            okHttpBuilder.addInterceptor(manager.resolveInterceptor(apiClass, interceptorClass))
        }
        return Retrofit.Builder()
            .also { manager.configureDefaultRetrofit(it, okHttpBuilder) }
            .build()
            .create(apiClass.java)
    }
}
