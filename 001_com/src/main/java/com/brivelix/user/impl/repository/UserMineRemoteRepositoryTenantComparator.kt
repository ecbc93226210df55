/*
 * Gives each tenant a rank and compares only the ranks, so tenants of equal rank keep their
 * relative order under a stable sort.
 */
package com.brivelix.user.impl.repository

import com.brivelix.tenant.api.model.ITenantOverview

// Orders new tenants first, then the current tenant, then all others.
private class UserMineRemoteRepositoryTenantComparator(
    private val currentTenantId: String?
) : Comparator<ITenantOverview> {

    override fun compare(o1: ITenantOverview, o2: ITenantOverview): Int {
        val first = when {
            // The current-tenant check runs before the new check, so a current tenant that is also
            // new ranks 1. With a null currentTenantId, tenants whose id reads null count as
            // current.
            o1.readTenantId() == currentTenantId -> 1
            o1.readIsNew() == true -> 0
            else -> 2
        }
        val second = when {
            o2.readTenantId() == currentTenantId -> 1
            o2.readIsNew() == true -> 0
            else -> 2
        }
        return first.compareTo(second)
    }
}
