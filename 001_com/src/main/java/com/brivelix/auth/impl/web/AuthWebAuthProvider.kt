/*
 * Supplies the current access token to web pages, as a cookie line or a Bearer Authorization
 * header, based on the request's auth mode. Both public methods read the token through
 * currentAccessToken. It returns null for NONE, for a missing session or for a blank token, so
 * each of these cases gives an empty result rather than an empty credential.
 */
package com.brivelix.auth.impl.web

import android.net.Uri

import com.brivelix.auth.impl.session.CenterSessionManager
import com.brivelix.auth.impl.session.TenantSessionManager
import com.brivelix.web.auth.WebAuthCookieRequest
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.auth.WebAuthProvider
import com.brivelix.web.auth.WebAuthRequest

class AuthWebAuthProvider : WebAuthProvider {

    override fun provideCookies(request: WebAuthCookieRequest): List<String> {
        // Cookies are injected only when the request asks for them. For a token "abc", the single
        // entry is "accessToken=abc; Path=/", which covers every path on the host.
        if (!request.forceInjectCookie) return emptyList()
        val token = currentAccessToken(request.authMode) ?: return emptyList()
        return listOf("$ACCESS_TOKEN_COOKIE=$token; Path=/")
    }

    override fun provideHeaders(request: WebAuthRequest): Map<String, String> {
        // Non-GET requests never get the header, even if their Accept header or URL would
        // otherwise qualify.
        if (request.method != METHOD_GET) return emptyMap()
        if (!request.shouldInjectHeader()) return emptyMap()
        val token = currentAccessToken(request.authMode) ?: return emptyMap()
        return mapOf(AUTHORIZATION_HEADER to "$BEARER_PREFIX$token")
    }

    private fun currentAccessToken(authMode: WebAuthMode): String? {
        return when (authMode) {
            WebAuthMode.NONE -> null
            WebAuthMode.CENTER -> currentCenterAccessToken()
            WebAuthMode.TENANT -> currentTenantAccessToken()
        }
    }

    private fun currentCenterAccessToken(): String? {
        // Trimming happens before the blank check, so a token made only of spaces counts as
        // absent.
        return CenterSessionManager.fetchToken()?.trim()?.takeIf(String::isNotBlank)
    }

    private fun currentTenantAccessToken(): String? {
        return TenantSessionManager.fetchWebSession()?.accessToken?.trim()?.takeIf(String::isNotBlank)
    }

    private companion object {
        const val ACCESS_TOKEN_COOKIE = "accessToken"
        const val AUTHORIZATION_HEADER = "Authorization"
        const val BEARER_PREFIX = "Bearer "
        const val ACCEPT_HEADER = "Accept"
        const val METHOD_GET = "GET"
        const val MIME_TEXT_HTML = "text/html"
        const val MIME_APPLICATION_JSON = "application/json"
        const val HTML_SUFFIX = ".html"
        const val API_PATH_SEGMENT = "/api/"
    }

    /**
     * Returns true when the Accept header mentions text/html or application/json, with the header
     * name matched case-insensitively. Otherwise it falls back to the URL. A missing Accept header
     * becomes an empty string and fails the first test.
     */
    private fun WebAuthRequest.shouldInjectHeader(): Boolean {
        val accept = headers.entries.firstOrNull {
            it.key.equals(ACCEPT_HEADER, ignoreCase = true)
        }?.value.orEmpty()
        if (accept.contains(MIME_TEXT_HTML, ignoreCase = true) ||
            accept.contains(MIME_APPLICATION_JSON, ignoreCase = true)
        ) {
            return true
        }

        val path = Uri.parse(url).path.orEmpty()
        // The .html test uses only the parsed path, so a query string cannot satisfy it. The /api/
        // test scans the whole URL, including the query and fragment.
        return path.endsWith(HTML_SUFFIX, ignoreCase = true) ||
            url.contains(API_PATH_SEGMENT, ignoreCase = true)
    }
}
