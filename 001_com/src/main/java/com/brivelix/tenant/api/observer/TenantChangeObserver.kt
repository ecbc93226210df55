/*
 * No-argument callback, usable as a lambda; observers must re-query tenant state themselves.
 */
package com.brivelix.tenant.api.observer

fun interface TenantChangeObserver {
    fun onTenantChanged()
}
