/*
 * Holds one global auth provider, which may be null; it is volatile so a write on one thread is
 * seen by others.
 */
package com.brivelix.web.auth

object WebAuthProviderStore {

    @Volatile
    var provider: WebAuthProvider? = null
}
