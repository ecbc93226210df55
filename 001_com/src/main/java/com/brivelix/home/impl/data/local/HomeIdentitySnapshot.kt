/*
 * Describes who is using home and derives the product tab rules: logged-out users may see the tab,
 * while logged-in users need both a non-blank user id and a non-blank tenant id.
 */
package com.brivelix.home.impl.data.local

data class HomeIdentitySnapshot(
    val isCenterLoggedIn: Boolean = false,
    val centerUserId: String? = null,
    val tenantId: String? = null
) {
    fun hasTenantContext(): Boolean =
        isCenterLoggedIn && !centerUserId.isNullOrBlank() && !tenantId.isNullOrBlank()

    fun canShowProductTab(): Boolean {
        if (!isCenterLoggedIn) {
            return true
        }
        return canRequestProductTab()
    }

    fun canRequestProductTab(): Boolean {
        return hasTenantContext()
    }
}
