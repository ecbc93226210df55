/*
 * Process-wide holder for one optional resolver, where @Volatile makes a write from any thread
 * visible to readers.
 */
package com.brivelix.web.url

object WebUrlResolverStore {
    @Volatile
    var resolver: WebUrlResolver? = null
}
