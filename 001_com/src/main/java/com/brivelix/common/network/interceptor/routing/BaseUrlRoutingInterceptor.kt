/*
 * Rewrites each request's scheme, host and port to a base URL chosen per request by a subclass,
 * keeping path, query and fragment. When resolveTargetBaseUrl returns null, the original request
 * is sent unchanged.
 */
package com.brivelix.common.network.interceptor.routing

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

abstract class BaseUrlRoutingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val sourceRequest = chain.request()
        val targetBaseUrl = resolveTargetBaseUrl(sourceRequest) ?: return chain.proceed(sourceRequest)
        val routedRequest = sourceRequest.newBuilder()
            .url(buildTargetUrl(sourceRequest.url, targetBaseUrl))
            .build()
        return chain.proceed(routedRequest)
    }

    protected abstract fun resolveTargetBaseUrl(request: Request): HttpUrl?

    protected open fun buildTargetUrl(sourceUrl: HttpUrl, targetBaseUrl: HttpUrl): HttpUrl {
        return sourceUrl.newBuilder()
            .scheme(targetBaseUrl.scheme)
            .host(targetBaseUrl.host)
            .port(targetBaseUrl.port)
            .build()
    }
}
