/*
 * Matches remote tenant detail responses against a tenant id. It also merges a chosen detail into
 * the locally known overview, using remote values where they exist and overview values elsewhere.
 */
package com.brivelix.tenant.impl.domain

import com.brivelix.tenant.impl.model.domain.TenantDetail
import com.brivelix.tenant.impl.model.domain.TenantOverview
import com.brivelix.tenant.impl.model.transmit.resp.TenantDetailResp

/**
 * A blank id matches nothing. Either the response's tenantId or its id may match, compared in
 * string form against the trimmed input.
 */
internal fun TenantDetailResp.matchesTenantId(tenantId: String): Boolean {
    val normalizedTenantId = tenantId.trim()
    if (normalizedTenantId.isBlank()) return false
    return this.tenantId?.toString() == normalizedTenantId || this.id?.toString() == normalizedTenantId
}

internal fun TenantDetailResp.toTenantDetail(currentTenantOverview: TenantOverview): TenantDetail {
    // A phone is taken only when the hotline info is explicitly enabled. Null or false gives no
    // hotline.
    val phone = customerServiceHotlineInfo
        ?.takeIf { it.enabled == true }
        ?.phone
    // Id and store fields always come from the overview. The name falls back from appClientName to
    // tenantName to the overview. A blank logo falls back to the overview, but a blank name does
    // not.
    return TenantDetail(
        tenantId = currentTenantOverview.tenantId,
        name = appClientName ?: tenantName ?: currentTenantOverview.name,
        logoUrl = tenantLogo?.takeIf { it.isNotBlank() } ?: currentTenantOverview.logoUrl,
        storeId = currentTenantOverview.storeId,
        isNew = currentTenantOverview.isNew,
        tenantType = tenantType,
        tenantCompanyName = tenantCompanyName,
        hotline = phone,
        gatewayRawValue = domain ?: currentTenantOverview.gatewayRawValue,
        storeAddress = currentTenantOverview.storeAddress,
        storeManagerAvatar = currentTenantOverview.storeManagerAvatar,
        storeManagerNickname = currentTenantOverview.storeManagerNickname,
    )
}
