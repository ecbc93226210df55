/*
 * Sends every request to one fixed base URL. The String constructor parses with toHttpUrl, which
 * throws on malformed input.
 */
package com.brivelix.common.network.interceptor.routing

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

class CentralBaseUrlInterceptor(
    private val targetBaseUrl: HttpUrl,
) : BaseUrlRoutingInterceptor() {

    constructor(targetBaseUrl: String) : this(targetBaseUrl.toHttpUrl())

    override fun resolveTargetBaseUrl(request: Request): HttpUrl = targetBaseUrl
}
