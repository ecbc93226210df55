/*
 * An OkHttp interceptor that adds client identity headers, taken fresh from a
 * SystemParamsProvider, to every outgoing request. It then lets LastActiveMainTabHeader add to the
 * same builder. If the routing cookie lookup returns a value, that value replaces the Cookie
 * header. Only then does the request proceed.
 */
package com.brivelix.common.network.interceptor.system

import com.brivelix.common.network.cookie.RequestRoutingCookieStore
import com.brivelix.common.network.header.LastActiveMainTabHeader
import okhttp3.Interceptor
import okhttp3.Response

class SystemParamsInterceptor(
    private val provider: SystemParamsProvider,
    private val routingCookieProvider: (String?) -> String? = RequestRoutingCookieStore::cookieHeaderValue,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The params are read on every intercept call, so nothing is cached between requests.
        val value = provider.currentSystemParams()
        // header() replaces rather than appends, so any same-named header the caller set is
        // overwritten by these values.
        val request = chain.request().newBuilder()
            .header(HEADER_CONTENT_TYPE, CONTENT_TYPE_JSON)
            .header(HEADER_APP_FROM, value.appFrom)
            .header(HEADER_PACKAGE_NAME, value.packageName)
            .header(HEADER_PLATFORM, value.platform)
            .header(HEADER_VERSION_CODE, value.versionCode)
            .header(HEADER_VERSION_NAME, value.versionName)
            .header(HEADER_CHANNEL, value.channel)
            .header(HEADER_TIMESTAMP, value.timestamp)
            .header(HEADER_VERSION, value.version)
        LastActiveMainTabHeader.addTo(request)
        // Reads the cookie from the untouched incoming request, not from the builder; only a
        // non-null result overwrites the Cookie header.
        routingCookieProvider(chain.request().header(HEADER_COOKIE))?.let { request.header(HEADER_COOKIE, it) }
        return chain.proceed(request.build())
    }

    companion object {
        private const val HEADER_CONTENT_TYPE = "Content-Type"
        private const val HEADER_COOKIE = "Cookie"
        private const val HEADER_APP_FROM = "app-from"
        private const val HEADER_PACKAGE_NAME = "packageName"
        private const val HEADER_PLATFORM = "platform"
        private const val HEADER_VERSION_CODE = "versionCode"
        private const val HEADER_VERSION_NAME = "versionName"
        private const val HEADER_CHANNEL = "channel"
        private const val HEADER_TIMESTAMP = "timestamp"
        private const val HEADER_VERSION = "version"
        private const val CONTENT_TYPE_JSON = "application/json; charset=utf-8"
    }
}
