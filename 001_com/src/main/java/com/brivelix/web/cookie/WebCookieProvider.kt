/*
 * Supplies cookie strings per request; shouldClearSessionCookies returns false unless overridden.
 */
package com.brivelix.web.cookie

interface WebCookieProvider {
    fun provideCookies(request: WebCookieRequest): List<String>

    fun shouldClearSessionCookies(url: String): Boolean = false
}
