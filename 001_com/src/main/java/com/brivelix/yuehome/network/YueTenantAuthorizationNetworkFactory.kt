/*
 * Builds the Retrofit client for tenant session calls. It follows the central token factory but
 * adds the central auth interceptor after the central base-URL interceptor. OkHttp runs
 * application interceptors in the order they are added, so each request passes the base-URL
 * interceptor before the auth interceptor.
 */
package com.brivelix.yuehome.network

import com.brivelix.auth.api.network.interceptor.CentralAuthInterceptor
import com.brivelix.auth.impl.session.TenantSessionNetworkFactory
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

@Suppress("Unused")
class YueTenantAuthorizationNetworkFactory(
    private val componentManager: YueNetworkComponentManager,
) : TenantSessionNetworkFactory {
    /**
     * This factory keeps its own interceptor factory, so its interceptor instances are separate
     * from those of the central token factory.
     */
    private val interceptorFactory = YueNetworkInterceptorFactory()

    override fun createRetrofit(): Retrofit {
        val okHttpBuilder = OkHttpClient.Builder()
            .apply {
                componentManager.configureDefaultOkHttp(this)
                addInterceptor(interceptorFactory.resolve(null, CentralBaseUrlInterceptor::class))
                addInterceptor(interceptorFactory.resolve(null, CentralAuthInterceptor::class))
            }
        return Retrofit.Builder()
            .apply { componentManager.configureDefaultRetrofit(this, okHttpBuilder) }
            .build()
    }
}
