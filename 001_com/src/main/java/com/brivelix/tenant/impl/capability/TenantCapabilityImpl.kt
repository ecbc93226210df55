/*
 * Implements the tenant capability by forwarding each query, refresh, switch and observer
 * registration to TenantContextManager, so the state every caller sees is held there rather than
 * in this class. initialize and selectTenant return at once without touching that manager.
 */
package com.brivelix.tenant.impl.capability

import android.app.Application
import android.content.Context
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.tenant.api.model.ITenantDetail
import com.brivelix.tenant.api.model.ITenantOverview
import com.brivelix.tenant.api.observer.TenantChangeObserver
import com.brivelix.tenant.api.observer.TenantSubscription
import com.brivelix.tenant.impl.manager.TenantContextManager

class TenantCapabilityImpl : TenantCapability {

    override fun initialize(application: Application) {
        return
    }

    override fun selectTenant(context: Context) {
        return
    }

    /**
     * Stays non-suspending, matching the interface's synchronous read, while the detail, list,
     * refresh and switch calls below suspend.
     */
    override fun currentTenant(): ITenantOverview? {
        return TenantContextManager.currentTenant()
    }

    override suspend fun currentTenantDetail(): ITenantDetail? {
        return TenantContextManager.currentTenantDetail()
    }

    override suspend fun authorizedTenants(): List<ITenantOverview> {
        return TenantContextManager.authorizedTenants()
    }

    override suspend fun refresh() {
        return TenantContextManager.refresh()
    }

    override suspend fun switchTenant(tenantId: String): Boolean {
        return TenantContextManager.switchTenant(tenantId)
    }

    /**
     * The subscription comes straight from the manager, so cancelling it is handled there.
     */
    override fun observeTenantChange(observer: TenantChangeObserver): TenantSubscription {
        return TenantContextManager.observeTenantChange(observer)
    }
}
