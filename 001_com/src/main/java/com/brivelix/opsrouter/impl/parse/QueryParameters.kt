/*
 * Splits the text after the first "?" into URL-decoded pairs.
 */
package com.brivelix.opsrouter.impl.parse

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

fun String.queryParameters(): Map<String, String> {
    val query = substringAfter("?", "")
    if (query.isEmpty()) return emptyMap()
    return query.split("&").mapNotNull { part ->
        val key = part.substringBefore("=")
        // Parts with an empty key are dropped, a part without "=" maps to "", and a repeated key
        // keeps its last value.
        if (key.isEmpty()) null else key.decodeQueryPart() to part.substringAfter("=", "").decodeQueryPart()
    }.toMap()
}

private fun String.decodeQueryPart(): String =
    runCatching {
        URLDecoder.decode(this, StandardCharsets.UTF_8.name())
    }.getOrDefault(this)
