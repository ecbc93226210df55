/*
 * Two cookie injection policies, DEFAULT and REMOTE_OPS_CONFIG, with no data attached.
 */
package com.brivelix.web.cookie

enum class WebCookieInjectionPolicy {
    DEFAULT,
    REMOTE_OPS_CONFIG,
}
