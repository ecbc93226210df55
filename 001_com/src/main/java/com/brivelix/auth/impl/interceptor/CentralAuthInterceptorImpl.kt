/*
 * Sends OkHttp requests with a bearer Authorization header taken from CenterSessionManager. When a
 * successful response carries a JSON business `code` of 401, it asks for a token again, passing
 * the one that failed, and retries once with the result. If no usable token comes back, it starts
 * a login flow and returns the original response. Requests to the listed SMS and refresh-token
 * paths are sent with Authorization removed and are never checked or retried.
 */
package com.brivelix.auth.impl.interceptor

import com.brivelix.auth.api.network.interceptor.CentralAuthInterceptor
import com.brivelix.auth.impl.session.CenterSessionManager
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import java.io.StringReader
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CentralAuthInterceptorImpl : CentralAuthInterceptor {
    /**
     * Central 仅处理业务 code 为 401 的 token 过期场景。
     * HTTP 认证失败等不匹配场景直接向上游透传。
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        if (isNoAuthorizedRequest(originalRequest)) {
            return chain.proceed(removeAuthorization(originalRequest))
        }

        // A null or blank token still lets the request proceed; withAuthorization then simply
        // leaves the header off.
        val accessToken = CenterSessionManager.fetchToken()
        val response = chain.proceed(withAuthorization(originalRequest, accessToken))
        // Any code other than 401 returns the response untouched, including null from a non-2xx
        // status or an unreadable body.
        if (peekBusinessCode(response) != CODE_TOKEN_EXPIRED) {
            return response
        }

        val refreshedToken = CenterSessionManager.fetchToken(accessToken)
        if (refreshedToken.isNullOrBlank()) {
            // runBlocking holds this OkHttp thread until startLogin returns; the 401-coded
            // response is then handed back unchanged and still open for the caller.
            runBlocking {
                CenterSessionManager.startLogin()
            }
            return response
        }

        // OkHttp rejects another proceed on this chain while the earlier response is still open,
        // so it is closed first; the retry result is returned as is.
        response.close()
        return chain.proceed(withAuthorization(originalRequest, refreshedToken))
    }

    private fun isNoAuthorizedRequest(originalRequest: Request): Boolean {
        val requestPath = originalRequest.url.encodedPath
        // Matching by suffix as well as by equality means a path with extra leading segments, such
        // as /gw/app-api/system/center-user/refresh-token, still counts as exempt.
        return NO_AUTHORIZED_PATHS.any { noAuthorizedPath ->
            requestPath == noAuthorizedPath || requestPath.endsWith(noAuthorizedPath)
        }
    }

    private fun withAuthorization(originalRequest: Request, accessToken: String?): Request {
        return originalRequest.newBuilder()
            .removeHeader(AUTHORIZATION_HEADER)
            .apply {
                if (!accessToken.isNullOrBlank()) {
                    header(AUTHORIZATION_HEADER, "$BEARER_PREFIX$accessToken")
                }
            }
            .build()
    }

    private fun removeAuthorization(originalRequest: Request): Request {
        return originalRequest.newBuilder()
            .removeHeader(AUTHORIZATION_HEADER)
            .build()
    }

    /**
     * 只读取响应体开头不超过 1MB 的片段来提取 `code` 字段。
     */
    private fun peekBusinessCode(response: Response): Int? {
        if (!response.isSuccessful) {
            return null
        }

        // peekBody copies up to 1,048,576 bytes without consuming the real body, so it stays
        // readable downstream.
        val peekedBody = response.peekBody(RESPONSE_PEEK_BYTE_COUNT)
        val peekedBodyLength = peekedBody.contentLength()
        val originalBodyLength = response.body.contentLength()
        val peekedBodyText = peekedBody.string()
        val isPartialBody = originalBodyLength > RESPONSE_PEEK_BYTE_COUNT ||
            (originalBodyLength == RESPONSE_CONTENT_LENGTH_UNKNOWN &&
                peekedBodyLength >= RESPONSE_PEEK_BYTE_COUNT)
        return if (!isPartialBody) {
            parseBusinessCode(peekedBodyText)
        } else {
            // A full parse of truncated text would fail, so the streaming reader is used instead.
            // It returns as soon as `code` is met and yields null only if the field lies past the
            // cut.
            readBusinessCode(peekedBodyText)
        }
    }

    private fun parseBusinessCode(peekedBodyText: String): Int? {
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
                        return@use reader.nextString().toIntOrNull()
                    }

                    reader.skipValue()
                }

                null
            }
        }.getOrNull()
    }

    private companion object {
        private const val AUTHORIZATION_HEADER = "Authorization"
        private const val BEARER_PREFIX = "Bearer "
        private const val CODE_TOKEN_EXPIRED = 401

        private const val RESPONSE_CODE_FIELD_NAME = "code"
        private const val RESPONSE_PEEK_BYTE_COUNT = 1024L * 1024L
        private const val RESPONSE_CONTENT_LENGTH_UNKNOWN = -1L
        private val NO_AUTHORIZED_PATHS = setOf(
            "/app-api/phoenix1/usercenter/center-user/send-sms-code",
            "/app-api/phoenix1/usercenter/center-user/sms-login",
            "/app-api/system/center-user/refresh-token",
        )
    }
}
