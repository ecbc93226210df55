/*
 * Shared policy slot, volatile so a write from any thread is visible to readers; null until
 * assigned.
 */
package com.brivelix.web.scheme

object WebExternalSchemePolicyStore {
    @Volatile
    var policy: WebExternalSchemePolicy? = null
}
