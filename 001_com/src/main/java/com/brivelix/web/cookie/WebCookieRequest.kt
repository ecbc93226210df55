/*
 * Input passed to provideCookies: the target URL and auth mode, plus optional config and a force
 * flag that defaults to false.
 */
package com.brivelix.web.cookie

import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.config.CenterPubH5Config

data class WebCookieRequest(
    val url: String,
    val authMode: WebAuthMode,
    val centerPubH5Config: CenterPubH5Config? = null,
    val forceInjectCookie: Boolean = false,
)
