/*
 * Projects a tenant record onto the overview model by copying matching fields. Type, hotline,
 * availability and the timestamps are left out.
 */
package com.brivelix.tenant.impl.domain

import com.brivelix.tenant.impl.model.domain.TenantOverview
import com.brivelix.tenant.impl.model.domain.TenantRecord

internal fun TenantRecord.toOverview() = TenantOverview(
    centerUserId = centerUserId,
    tenantId = tenantId,
    name = name,
    logoUrl = logoUrl,
    storeId = storeId,
    isNew = isNew,
    gatewayRawValue = gatewayRawValue,
    storeAddress = storeAddress,
    storeManagerAvatar = storeManagerAvatar,
    storeManagerNickname = storeManagerNickname,
    tenantCompanyName = tenantCompanyName,
)
