/*
 * Holds a route path with separate long-valued and string-valued extras.
 */
package com.brivelix.opsrouter.impl.navigator

data class ContentDetailRouteSpec(
    val path: String,
    val longExtras: Map<String, Long> = emptyMap(),
    val stringExtras: Map<String, String> = emptyMap(),
)
