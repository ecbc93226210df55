/*
 * Sends each outgoing OkHttp request to the current tenant's gateway, using the tenant id and
 * gateway string from an injected snapshot provider. A request that carries the check header must
 * also name the same tenant in its tenant-id header, or the call fails with an IOException. The
 * new URL puts the gateway's path in front of the request's own path, and the check header is
 * removed before the request goes on.
 */
package com.brivelix.tenant.impl.network.interceptor

import com.brivelix.common.network.interceptor.routing.TenantBaseUrlInterceptor
import com.brivelix.tenant.impl.manager.TenantContextManager
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class TenantUrlRoutingInterceptor(
    private val tenantRoutingSnapshotProvider: () -> TenantRoutingSnapshot? ,
) : TenantBaseUrlInterceptor() {

    /**
     * The default provider reads TenantContextManager each time it is called, so a tenant switch
     * applies from the next request.
     */
    constructor() : this(
        tenantRoutingSnapshotProvider = {
            TenantContextManager.currentTenant()?.let { TenantRoutingSnapshot(it.tenantId, it.gatewayRawValue) }
        }
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // When there is no tenant, every request fails here, whether or not it carries the check
        // header.
        val tenant = tenantRoutingSnapshotProvider() ?: throw IOException(ERROR_TENANT_GATEWAY_UNAVAILABLE)
        if (requiresTenantGatewayCheck(request)) {
            val requestTenantId = request.header(TENANT_ID_HEADER)?.trim()?.takeIf { it.isNotEmpty() }
            val currentTenantId = tenant.tenantId.trim().takeIf { it.isNotEmpty() }
            // Both ids are trimmed and a blank id counts as absent. A blank current tenant id can
            // never match, so a header of "t1" with a tenant id of "  " throws.
            if (requestTenantId == null || requestTenantId != currentTenantId) {
                throw IOException(ERROR_TENANT_GATEWAY_MISMATCH)
            }
        }
        // A null or unparseable gateway string, such as one without a scheme, ends the call here.
        val targetBaseUrl = tenant.gatewayRawValue?.toHttpUrlOrNull()
            ?: throw IOException(ERROR_TENANT_GATEWAY_UNAVAILABLE)
        val targetUrl = buildTargetUrl(request.url, targetBaseUrl)
        // The marker header is stripped so that it is not sent on to the gateway.
        val targetRequest = request.newBuilder()
            .removeHeader("X-Brivelix-Check-Tenant-Gateway")
            .url(targetUrl)
            .build()
        return chain.proceed(targetRequest)
    }

    override fun resolveTargetBaseUrl(request: Request): HttpUrl? {
        return tenantRoutingSnapshotProvider()?.gatewayRawValue?.toHttpUrlOrNull()
    }

    override fun buildTargetUrl(sourceUrl: HttpUrl, targetBaseUrl: HttpUrl): HttpUrl {
        return super.buildTargetUrl(sourceUrl, targetBaseUrl).newBuilder()
            .encodedPath(buildTargetEncodedPath(sourceUrl.encodedPath, targetBaseUrl.encodedPath))
            .build()
    }

    /**
     * Joins the two paths with exactly one slash. Base "/api/" with source "/v1/items" gives
     * "/api/v1/items", base "/" gives "/v1/items", and source "/" gives "/api".
     */
    private fun buildTargetEncodedPath(sourcePath: String, targetBasePath: String): String {
        val normalizedBasePath = targetBasePath.trimEnd('/')
        val normalizedSourcePath = sourcePath.trimStart('/')
        return when {
            normalizedBasePath.isBlank() -> "/$normalizedSourcePath"
            normalizedSourcePath.isBlank() -> normalizedBasePath
            else -> "$normalizedBasePath/$normalizedSourcePath"
        }
    }

    data class TenantRoutingSnapshot(
        val tenantId: String,
        val gatewayRawValue: String?,
    )

    private fun requiresTenantGatewayCheck(request: Request): Boolean =
        request.header("X-Brivelix-Check-Tenant-Gateway") != null

    companion object {
        private const val TENANT_ID_HEADER = "tenant-id"
        private const val ERROR_TENANT_GATEWAY_UNAVAILABLE = "Tenant gateway base URL is unavailable."
        private const val ERROR_TENANT_GATEWAY_MISMATCH = "Tenant gateway does not match the request tenant."
    }
}
