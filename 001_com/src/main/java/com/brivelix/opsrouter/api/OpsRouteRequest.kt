/*
 * Value type for routing input: a URL or a jump type and target, plus token, cookie and
 * native-content extras. Every field has a default, so OpsRouteRequest() is valid.
 */
package com.brivelix.opsrouter.api

data class OpsRouteRequest(
    val url: String = "",
    val jumpType: Int? = null,
    val jumpTarget: String? = null,
    val h5TokenPolicy: H5TokenPolicy = H5TokenPolicy.FROM_SOURCE,
    val tokenSource: TokenSourceHint = TokenSourceHint.TENANT,
    val cookieInjectionPolicy: CookieInjectionPolicyHint = CookieInjectionPolicyHint.DEFAULT,
    val nativeContentExtras: Map<String, String> = emptyMap(),
)
