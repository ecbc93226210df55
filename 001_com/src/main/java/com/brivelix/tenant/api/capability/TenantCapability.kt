/*
 * Declares the tenant operations other modules call: read the current tenant and its detail, list
 * authorized tenants, refresh, switch, open a tenant selection, and register change observers that
 * are removed through a returned subscription.
 */
package com.brivelix.tenant.api.capability

import android.content.Context
import com.brivelix.aster.runtime.Capability
import com.brivelix.tenant.api.model.ITenantDetail
import com.brivelix.tenant.api.model.ITenantOverview
import com.brivelix.tenant.api.observer.TenantChangeObserver
import com.brivelix.tenant.api.observer.TenantSubscription

interface TenantCapability : Capability {

    fun currentTenant(): ITenantOverview?

    suspend fun currentTenantDetail(): ITenantDetail?

    suspend fun authorizedTenants(): List<ITenantOverview>

    suspend fun refresh()

    suspend fun switchTenant(tenantId: String): Boolean

    fun observeTenantChange(observer: TenantChangeObserver): TenantSubscription

    fun selectTenant(context: Context)
}
