package com.brivelix.architecture.network.annotation

import kotlin.reflect.KClass
import okhttp3.Interceptor

/**
 * 声明 Retrofit 接口所需的拦截器类型，按声明顺序加入 OkHttp 链；实例由应用安装的
 * [com.brivelix.architecture.network.NetworkComponentManager] 解析。
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Interceptors(vararg val value: KClass<out Interceptor>)
