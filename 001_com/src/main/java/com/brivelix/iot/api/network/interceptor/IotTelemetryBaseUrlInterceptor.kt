/*
 * Sends every request to one fixed base URL, whatever the request contains.
 */
package com.brivelix.iot.api.network.interceptor

import com.brivelix.common.network.interceptor.routing.BaseUrlRoutingInterceptor

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

class IotTelemetryBaseUrlInterceptor(private val targetBaseUrl: HttpUrl) : BaseUrlRoutingInterceptor() {
    /**
     * Parses the string with toHttpUrl, which throws IllegalArgumentException on a malformed URL.
     */
    constructor(targetBaseUrl: String) : this(targetBaseUrl.toHttpUrl())

    override fun resolveTargetBaseUrl(request: Request): HttpUrl {
        return targetBaseUrl
    }
}
