/*
 * Supplies extra headers and cookies for a web request; both defaults return empty collections, so
 * implementers override only what they need.
 */
package com.brivelix.web.auth

interface WebAuthProvider {

    fun provideHeaders(request: WebAuthRequest): Map<String, String> {
        return emptyMap()
    }

    fun provideCookies(request: WebAuthCookieRequest): List<String> {
        return emptyList()
    }
}
