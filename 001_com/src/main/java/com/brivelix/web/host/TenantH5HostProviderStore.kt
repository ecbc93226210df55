/*
 * Holds the one process-wide provider; @Volatile makes writes visible across threads.
 */
package com.brivelix.web.host

/** 持有当前注册的 TenantH5HostProvider 实现。 */
object TenantH5HostProviderStore {
    @Volatile
    var provider: TenantH5HostProvider? = null
}
