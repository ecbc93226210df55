/*
 * Returns a default snapshot that is logged out and has no user or tenant id.
 */
package com.brivelix.home.impl.data.local

internal object PlaceholderHomeIdentityReader : HomeIdentityReader {
    override fun currentIdentity(): HomeIdentitySnapshot = HomeIdentitySnapshot()
}
