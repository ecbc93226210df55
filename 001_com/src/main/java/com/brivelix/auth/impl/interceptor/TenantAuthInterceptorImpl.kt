/*
 * Sends each tenant-auth request with a tenant-id header and a bearer Authorization header, both
 * taken from the session that TenantSessionManager returns. If there is no session, the call fails
 * with an IOException. When a successful response's JSON `code` is 401, the session is fetched
 * again with the rejected access token and the request is retried once; if that fetch yields
 * nothing, the original response is returned. The refresh-token path is sent with both headers
 * stripped. The code is read from at most the first 1 MB of the body: it is streamed when the body
 * may be truncated and fully parsed otherwise.
 */
package com.brivelix.auth.impl.interceptor

import com.brivelix.auth.api.network.interceptor.TenantAuthInterceptor
import com.brivelix.auth.impl.model.domain.TenantTokenSession
import com.brivelix.auth.impl.session.TenantSessionManager
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import java.io.IOException
import java.io.StringReader
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Interceptor that injects the tenant context and authorization header for tenant-auth requests.
 */
class TenantAuthInterceptorImpl : TenantAuthInterceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        if (isNoAuthorizedRequest(originalRequest)) {
            return chain.proceed(removeTenantAuthorization(originalRequest))
        }

        // With no session the request is never sent, and the exception surfaces to the caller as a
        // failed call.
        val tenantSession = TenantSessionManager.fetchSession()
            ?: throw IOException(ERROR_TENANT_AUTH_UNAVAILABLE)

        val response = chain.proceed(withTenantAuthorization(originalRequest, tenantSession))
        if (peekBusinessCode(response) != CODE_TOKEN_EXPIRED) {
            return response
        }

        // No login is started when the refresh yields no session; the 401-coded response is
        // returned still open for the caller to read.
        val refreshedTenantSession = TenantSessionManager.fetchSession(tenantSession.accessToken)
            ?: return response

        // The first response is closed before proceeding again on the same chain, and the retry
        // happens at most once.
        response.close()
        return chain.proceed(withTenantAuthorization(originalRequest, refreshedTenantSession))
    }

    private fun isNoAuthorizedRequest(originalRequest: Request): Boolean {
        val requestPath = originalRequest.url.encodedPath
        // Suffix matching means a base path before /app-api still exempts the refresh call.
        return requestPath == "/app-api/member/auth/refresh-token" ||
            requestPath.endsWith("/app-api/member/auth/refresh-token")
    }

    /**
     * Every tenant-auth request carries both the tenant id header and the Authorization header
     * derived from the current tenant session snapshot.
     */
    private fun withTenantAuthorization(
        originalRequest: Request,
        tenantSession: TenantTokenSession,
    ): Request {
        // Removing each header before setting it leaves exactly one value of each, even if the
        // caller already supplied them.
        return originalRequest.newBuilder()
            .removeHeader(TENANT_ID_HEADER)
            .removeHeader(AUTHORIZATION_HEADER)
            .header(TENANT_ID_HEADER, tenantSession.tenantId)
            .header(AUTHORIZATION_HEADER, "$BEARER_PREFIX${tenantSession.accessToken}")
            .build()
    }

    private fun removeTenantAuthorization(originalRequest: Request): Request {
        return originalRequest.newBuilder()
            .removeHeader(TENANT_ID_HEADER)
            .removeHeader(AUTHORIZATION_HEADER)
            .build()
    }

    /**
     * Reads the API `code` from at most the first 1 MB of a successful response.
     */
    private fun peekBusinessCode(response: Response): Int? {
        if (!response.isSuccessful) {
            return null
        }

        val peekedBody = response.peekBody(RESPONSE_PEEK_BYTE_COUNT)
        val peekedBodyLength = peekedBody.contentLength()
        val originalBodyLength = response.body.contentLength()
        val peekedBodyText = peekedBody.string()
        // For example, a chunked response reports a length of -1 and counts as truncated once all
        // 1,048,576 bytes are peeked, while a 500-byte body with a known length is parsed whole.
        return if (originalBodyLength > RESPONSE_PEEK_BYTE_COUNT ||
            (originalBodyLength == RESPONSE_CONTENT_LENGTH_UNKNOWN &&
                peekedBodyLength >= RESPONSE_PEEK_BYTE_COUNT)
        ) {
            readBusinessCode(peekedBodyText)
        } else {
            parseBusinessCode(peekedBodyText)
        }
    }

    private fun parseBusinessCode(peekedBodyText: String): Int? {
        // Any failure, such as non-object JSON or a non-numeric `code`, becomes null, which
        // intercept treats as not expired.
        return runCatching {
            JsonParser.parseString(peekedBodyText)
                .asJsonObject
                .get(RESPONSE_CODE_FIELD_NAME)
                ?.asInt
        }.getOrNull()
    }

    private fun readBusinessCode(peekedBodyText: String): Int? {
        return runCatching {
            JsonReader(StringReader(peekedBodyText)).use { reader ->
                reader.beginObject()
                while (reader.hasNext()) {
                    if (reader.nextName() == RESPONSE_CODE_FIELD_NAME) {
                        // nextString accepts both a quoted and a bare number, so "401" and 401
                        // both map to 401; other text becomes null.
                        return@use reader.nextString().toIntOrNull()
                    }

                    // Other fields are skipped whole, nested or not; if the text ends before
                    // `code` appears, the reader throws and runCatching yields null.
                    reader.skipValue()
                }

                null
            }
        }.getOrNull()
    }

    private companion object {
        private const val TENANT_ID_HEADER = "tenant-id"
        private const val AUTHORIZATION_HEADER = "Authorization"
        private const val BEARER_PREFIX = "Bearer "
        private const val CODE_TOKEN_EXPIRED = 401
        private const val ERROR_TENANT_AUTH_UNAVAILABLE =
            "Tenant auth session is unavailable."

        private const val RESPONSE_CODE_FIELD_NAME = "code"
        private const val RESPONSE_PEEK_BYTE_COUNT = 1024L * 1024L
        private const val RESPONSE_CONTENT_LENGTH_UNKNOWN = -1L
    }
}
