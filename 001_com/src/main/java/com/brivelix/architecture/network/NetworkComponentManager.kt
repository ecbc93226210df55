package com.brivelix.architecture.network

import kotlin.reflect.KClass
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * 应用提供的网络组件：默认 OkHttp/Retrofit 配置，以及 @Interceptors 中声明类型到实例的解析。
 */
interface NetworkComponentManager {

    /** 写入所有接口共用的 OkHttp 配置（超时、公共拦截器等）。 */
    fun configureDefaultOkHttp(builder: OkHttpClient.Builder)

    /** 写入 baseUrl、转换器，并用 [okHttpBuilder] 构建 client。 */
    fun configureDefaultRetrofit(retrofitBuilder: Retrofit.Builder, okHttpBuilder: OkHttpClient.Builder)

    /** 返回 [apiClass] 的 @Interceptors 中声明的 [interceptorClass] 对应的实例。 */
    fun resolveInterceptor(apiClass: KClass<*>, interceptorClass: KClass<out Interceptor>): Interceptor
}
