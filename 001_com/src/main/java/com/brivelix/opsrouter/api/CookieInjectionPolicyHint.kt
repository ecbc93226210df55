/*
 * Names the cookie injection choices an OpsRouteRequest can carry; requests default to DEFAULT.
 */
package com.brivelix.opsrouter.api

enum class CookieInjectionPolicyHint {
    DEFAULT,
    REMOTE_OPS_CONFIG,
}
