/*
 * Builds the Retrofit client for the central session. The component manager first applies its
 * default OkHttp setup, then the central base-URL interceptor is added. The manager then finishes
 * the Retrofit builder with that OkHttp builder.
 */
package com.brivelix.yuehome.network

import com.brivelix.auth.impl.session.CenterSessionNetworkFactory
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

@Suppress("Unused")
class YueCenterTokenNetworkFactory(
    private val componentManager: YueNetworkComponentManager,
) : CenterSessionNetworkFactory {
    /**
     * Each instance owns its own interceptor factory, so the interceptors it caches are not shared
     * with other network factories.
     */
    private val interceptorFactory = YueNetworkInterceptorFactory()

    override fun createRetrofit(): Retrofit {
        val okHttpBuilder = OkHttpClient.Builder()
            .apply {
                componentManager.configureDefaultOkHttp(this)
                addInterceptor(interceptorFactory.resolve(null, CentralBaseUrlInterceptor::class))
            }
        return Retrofit.Builder()
            .apply { componentManager.configureDefaultRetrofit(this, okHttpBuilder) }
            .build()
    }
}
