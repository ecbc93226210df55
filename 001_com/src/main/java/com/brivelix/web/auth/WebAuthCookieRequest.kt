/*
 * Describes one cookie lookup: the target URL, the auth mode and a flag that forces injection.
 */
package com.brivelix.web.auth

data class WebAuthCookieRequest(
    val url: String,
    val authMode: WebAuthMode,
    val forceInjectCookie: Boolean = false
)
