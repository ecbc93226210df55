package com.brivelix.auth.api.network.interceptor

import okhttp3.Interceptor

/**
 * 业务租户鉴权拦截器（marker interface）
 */
interface TenantAuthInterceptor : Interceptor
