/*
 * Lists the cache scopes that HomeCacheKeyBuilder resolves, from guest up to tenant.
 */
package com.brivelix.home.impl.data.local

enum class HomeCacheScope {
    CENTER_PUBLIC,
    CENTER_USER,
    TENANT
}
