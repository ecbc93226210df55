/*
 * Carries the inputs passed with each URL to a resolver; only syncCookie is required, and the
 * other fields default to NONE or null.
 */
package com.brivelix.web.url

import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.config.CenterPubH5Config

data class WebUrlResolveContext(
    val syncCookie: Boolean,
    val authMode: WebAuthMode = WebAuthMode.NONE,
    val centerPubH5Config: CenterPubH5Config? = null,
    val tenantH5Host: String? = null
)
