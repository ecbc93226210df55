/*
 * Maps an identity snapshot to a cache scope and a key, treating blank ids as missing: no user
 * gives a fixed guest key, a user without a tenant gives the user id, and both together give
 * user/tenant.
 */
package com.brivelix.home.impl.data.local

internal class HomeCacheKeyBuilder {
    fun resolveScope(identity: HomeIdentitySnapshot): HomeCacheScope {
        val centerUserId = identity.centerUserId.normalizedOrNull()
        val tenantId = identity.tenantId.normalizedOrNull()
        return when {
            centerUserId == null -> HomeCacheScope.CENTER_PUBLIC
            tenantId == null -> HomeCacheScope.CENTER_USER
            else -> HomeCacheScope.TENANT
        }
    }

    fun build(identity: HomeIdentitySnapshot): String {
        val centerUserId = identity.centerUserId.normalizedOrNull()
        val tenantId = identity.tenantId.normalizedOrNull()

        return when (resolveScope(identity)) {
            HomeCacheScope.CENTER_PUBLIC -> CENTER_PUBLIC_CACHE_KEY
            HomeCacheScope.CENTER_USER -> checkNotNull(centerUserId)
            // For example, user u1 with tenant t9 yields u1/t9, while a blank tenant would have
            // picked CENTER_USER instead.
            HomeCacheScope.TENANT -> "$centerUserId/$tenantId"
        }
    }

    private fun String?.normalizedOrNull(): String? = this?.takeIf { it.isNotBlank() }

    companion object {
        const val CENTER_PUBLIC_CACHE_KEY = "guest/center"
    }
}
