/*
 * Describes one outgoing web request for header lookup: URL, method, headers, main-frame flag and
 * auth mode.
 */
package com.brivelix.web.auth

data class WebAuthRequest(
    val url: String,
    val method: String,
    val headers: Map<String, String>,
    val isMainFrame: Boolean,
    val authMode: WebAuthMode
)
