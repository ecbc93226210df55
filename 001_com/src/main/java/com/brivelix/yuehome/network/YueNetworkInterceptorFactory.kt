/*
 * Hands out OkHttp interceptors by requested type, creating each at most once per factory instance
 * and reusing it after that. Known types map to fixed implementations, and two of them are built
 * with hosts read from YueHostSettings using the defaults below. Any other type is built by
 * reflection through its no-arg constructor. Reflection failures are rethrown as
 * IllegalArgumentException naming the interceptor and the API, or "manual network chain" when no
 * API class is given.
 */
package com.brivelix.yuehome.network

import com.brivelix.auth.api.network.interceptor.CentralAuthInterceptor
import com.brivelix.auth.api.network.interceptor.TenantAuthInterceptor
import com.brivelix.auth.impl.interceptor.CentralAuthInterceptorImpl
import com.brivelix.auth.impl.interceptor.TenantAuthInterceptorImpl
import com.brivelix.common.network.interceptor.AppConfigAuthInterceptor
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import com.brivelix.common.network.interceptor.routing.TenantBaseUrlInterceptor
import com.brivelix.iot.api.network.interceptor.IotTelemetryBaseUrlInterceptor
import com.brivelix.iot.api.network.interceptor.IotTelemetrySignInterceptor
import com.brivelix.iot.impl.interceptor.IotTelemetrySignInterceptorImpl
import com.brivelix.tenant.impl.network.interceptor.TenantUrlRoutingInterceptor
import com.brivelix.yuehome.settings.YueHostSettings
import okhttp3.Interceptor
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

@Suppress("Unused")
class YueNetworkInterceptorFactory {
    /**
     * The cache is keyed by the requested class, not the implementation. So CentralAuthInterceptor
     * and AppConfigAuthInterceptor each get a separate CentralAuthInterceptorImpl.
     */
    private val singletonInterceptors = ConcurrentHashMap<KClass<out Interceptor>, Interceptor>()

    /**
     * apiClass only feeds error messages when reflective creation fails; null marks a chain built
     * by hand.
     */
    fun resolve(apiClass: KClass<*>?, interceptorClass: KClass<out Interceptor>): Interceptor {
        return when (interceptorClass) {
            CentralBaseUrlInterceptor::class -> resolveSingleton(interceptorClass) {
                // The host is read once, at first creation; later setting changes do not reach the
                // cached interceptor of this factory.
                CentralBaseUrlInterceptor(YueHostSettings.host(YueHostSettings.API_HOST, DEFAULT_API_HOST))
            }
            IotTelemetryBaseUrlInterceptor::class -> resolveSingleton(interceptorClass) {
                IotTelemetryBaseUrlInterceptor(YueHostSettings.host(YueHostSettings.IOT_HOST, DEFAULT_IOT_HOST))
            }
            IotTelemetrySignInterceptor::class -> resolveSingleton(interceptorClass) {
                IotTelemetrySignInterceptorImpl()
            }
            TenantBaseUrlInterceptor::class -> resolveSingleton(interceptorClass) {
                TenantUrlRoutingInterceptor()
            }
            CentralAuthInterceptor::class -> resolveSingleton(interceptorClass) {
                CentralAuthInterceptorImpl()
            }
            AppConfigAuthInterceptor::class -> resolveSingleton(interceptorClass) {
                CentralAuthInterceptorImpl()
            }
            TenantAuthInterceptor::class -> resolveSingleton(interceptorClass) {
                TenantAuthInterceptorImpl()
            }
            else -> resolveSingleton(interceptorClass) {
                createNoArgInterceptor(apiClass, interceptorClass)
            }
        }
    }

    private fun resolveSingleton(
        interceptorClass: KClass<out Interceptor>,
        factory: () -> Interceptor,
    ): Interceptor {
        // computeIfAbsent runs the factory only for a missing key, so concurrent callers share one
        // instance. If the factory throws, nothing is cached and the next call tries again.
        return singletonInterceptors.computeIfAbsent(interceptorClass) { factory() }
    }

    private fun createNoArgInterceptor(apiClass: KClass<*>?, interceptorClass: KClass<out Interceptor>): Interceptor {
        return try {
            // Making the constructor accessible lets private or package-private no-arg
            // constructors be used.
            interceptorClass.java
                .getDeclaredConstructor()
                .apply { isAccessible = true }
                .newInstance()
        } catch (error: NoSuchMethodException) {
            throw interceptorInstantiationException(
                apiClass = apiClass,
                interceptorClass = interceptorClass,
                cause = error,
                message = "A no-arg constructor is required.",
            )
        } catch (error: InvocationTargetException) {
            // The constructor's own exception becomes the cause instead of the reflection wrapper.
            throw interceptorInstantiationException(
                apiClass = apiClass,
                interceptorClass = interceptorClass,
                cause = error.targetException ?: error,
                message = "The constructor threw an exception.",
            )
        } catch (error: ReflectiveOperationException) {
            // This catch comes after the two narrower ones, which are its subclasses. It covers
            // cases such as an abstract class or an illegal access.
            throw interceptorInstantiationException(
                apiClass = apiClass,
                interceptorClass = interceptorClass,
                cause = error,
                message = "Reflective instantiation failed.",
            )
        } catch (error: SecurityException) {
            throw interceptorInstantiationException(
                apiClass = apiClass,
                interceptorClass = interceptorClass,
                cause = error,
                message = "Reflective access was denied.",
            )
        }
    }

    private fun interceptorInstantiationException(
        apiClass: KClass<*>?,
        interceptorClass: KClass<*>,
        cause: Throwable,
        message: String,
    ): IllegalArgumentException {
        // Example: with no API class and a FooInterceptor lacking a no-arg constructor, the
        // message reads "Cannot create interceptor com.x.FooInterceptor for API manual network
        // chain. A no-arg constructor is required."
        val apiName = apiClass?.qualifiedName ?: "manual network chain"
        // qualifiedName is null for local or anonymous classes, so toString is the fallback.
        val interceptorName = interceptorClass.qualifiedName ?: interceptorClass.toString()
        return IllegalArgumentException(
            "Cannot create interceptor $interceptorName for API $apiName. $message",
            cause,
        )
    }

    companion object {
        /**
         * These are passed as the default argument to YueHostSettings.host for the API and IoT
         * base-URL interceptors.
         */
        const val DEFAULT_API_HOST = "https://api.app.example"
        const val DEFAULT_IOT_HOST = "https://api.iot.example"
    }
}
