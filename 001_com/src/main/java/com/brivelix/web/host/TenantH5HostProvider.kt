package com.brivelix.web.host

/**
 * 提供租户 H5 域名。
 */
interface TenantH5HostProvider {
    /**
     * Callers must invoke this from a coroutine because it suspends.
     */
    suspend fun loadTenantH5Host(): String?
}
