package com.brivelix.yuehome.network

import com.brivelix.architecture.network.NetworkComponentManager
import com.brivelix.common.network.interceptor.system.SystemParamsInterceptor
import com.brivelix.yuehome.settings.YueHostSettings
import kotlin.reflect.KClass
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's network defaults, shared by ApiFactory and the session factories: system headers and
 * the routing cookie on every request, Gson bodies, and the interceptors an API's @Interceptors
 * names. The base URL is the central host; routing interceptors move requests to their hosts.
 */
class YueNetworkComponentManager : NetworkComponentManager {
    private val interceptorFactory = YueNetworkInterceptorFactory()

    override fun configureDefaultOkHttp(builder: OkHttpClient.Builder) {
        builder
            .hostnameVerifier(PlatformHostnameVerifier())
            .addInterceptor(SystemParamsInterceptor(YueSystemParamsProvider()))
    }

    override fun configureDefaultRetrofit(retrofitBuilder: Retrofit.Builder, okHttpBuilder: OkHttpClient.Builder) {
        retrofitBuilder
            .baseUrl(YueHostSettings.host(YueHostSettings.API_HOST, YueNetworkInterceptorFactory.DEFAULT_API_HOST) + "/")
            .client(okHttpBuilder.build())
            .addConverterFactory(GsonConverterFactory.create())
    }

    override fun resolveInterceptor(apiClass: KClass<*>, interceptorClass: KClass<out Interceptor>): Interceptor =
        interceptorFactory.resolve(apiClass, interceptorClass)
}
