/*
 * Single-method contract, implementable as a lambda, mapping a URL and its context to another URL
 * string.
 */
package com.brivelix.web.url

fun interface WebUrlResolver {
    fun resolve(url: String, context: WebUrlResolveContext): String
}
