package com.brivelix.auth.api.network.interceptor

import okhttp3.Interceptor

/**
 * 中心鉴权拦截器（marker interface）
 *
 * 在 @Interceptors 注解中声明，用于标记需要中心鉴权的链路。
 */
interface CentralAuthInterceptor : Interceptor
