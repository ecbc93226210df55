/*
 * Builds the Retrofit instance used for tenant session refresh. It starts from the shared default
 * OkHttp and Retrofit setup, then adds one extra interceptor resolved for
 * TenantBaseUrlInterceptor.
 */
package com.brivelix.yuehome.network

import com.brivelix.auth.impl.session.TenantSessionNetworkFactory
import com.brivelix.common.network.interceptor.routing.TenantBaseUrlInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Builds the Retrofit for tenant refresh from the default client setup plus the tenant base-url interceptor.
 */
internal class YueTenantRefreshNetworkFactory(
    private val componentManager: YueNetworkComponentManager
) : TenantSessionNetworkFactory {

    private val interceptorFactory = YueNetworkInterceptorFactory()

    override fun createRetrofit(): Retrofit {
        val okHttp = OkHttpClient.Builder()
            .also(componentManager::configureDefaultOkHttp)
            .addInterceptor(interceptorFactory.resolve(null, TenantBaseUrlInterceptor::class))

        return Retrofit.Builder()
            .also { componentManager.configureDefaultRetrofit(it, okHttp) }
            .build()
    }
}
