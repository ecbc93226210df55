/*
 * Handle returned by observeTenantChange; a fun interface, so cancel can be a lambda.
 */
package com.brivelix.tenant.api.observer

fun interface TenantSubscription {
    fun cancel()
}
