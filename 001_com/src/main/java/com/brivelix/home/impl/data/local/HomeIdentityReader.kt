/*
 * Supplies the current identity snapshot that HomeCacheKeyProvider builds cache keys from.
 */
package com.brivelix.home.impl.data.local

interface HomeIdentityReader {
    fun currentIdentity(): HomeIdentitySnapshot
}
