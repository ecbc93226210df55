/*
 * Converts between the tenant list response, the stored entity and the domain record. Each input
 * becomes a record only if it carries a non-blank tenant id, stored trimmed. Availability is
 * derived from the raw status by one shared rule. Going back to an entity, several fields come
 * from the response item, so the record and item should describe the same tenant or the entity
 * mixes two tenants' data.
 */
package com.brivelix.tenant.impl.domain

import com.brivelix.tenant.impl.model.domain.TenantRecord
import com.brivelix.tenant.impl.model.entity.TenantEntity
import com.brivelix.tenant.impl.model.transmit.resp.TenantListItemResp

internal fun TenantListItemResp.toTenantRecord(
    centerUserId: String,
    nowMillis: Long,
): TenantRecord? {
    // A null, empty or whitespace-only id drops the item; for example, "  t1 " becomes "t1".
    val normalizedTenantId = tenantId?.trim()?.ifEmpty { null } ?: return null
    // All three timestamps take the same nowMillis, so a record built from the network looks newly
    // created and just synced.
    return TenantRecord(
        centerUserId = centerUserId,
        tenantId = normalizedTenantId,
        name = tenantName,
        logoUrl = tenantLogo,
        storeId = storeId,
        type = tenantType,
        tenantCompanyName = tenantCompanyName,
        hotline = hotline,
        available = isTenantAvailable(status),
        gatewayRawValue = gatewayUrl,
        isNew = isNew,
        createdAtMillis = nowMillis,
        updatedAtMillis = nowMillis,
        lastRemoteSyncAtMillis = nowMillis,
        storeAddress = storeAddress,
        storeManagerAvatar = storeManagerAvatar,
        storeManagerNickname = storeManagerNickname,
    )
}

internal fun TenantEntity.toTenantRecord(): TenantRecord? {
    // The stored id is trimmed again, and a blank one yields no record instead of an entity with
    // an unusable key.
    val normalizedTenantId = tenantId.trim().ifEmpty { null } ?: return null
    return TenantRecord(
        centerUserId = centerUserId,
        tenantId = normalizedTenantId,
        name = name,
        logoUrl = logoUrl,
        storeId = storeId,
        type = tenantType,
        tenantCompanyName = tenantCompanyName,
        hotline = hotline,
        available = isTenantAvailable(remoteStatus),
        gatewayRawValue = gatewayRawValue,
        isNew = isNew,
        createdAtMillis = createdAtMillis,
        updatedAtMillis = updatedAtMillis,
        lastRemoteSyncAtMillis = lastRemoteSyncAtMillis,
        storeAddress = storeAddress,
        storeManagerAvatar = storeManagerAvatar,
        storeManagerNickname = storeManagerNickname,
    )
}

/**
 * tenantCompanyName, hotline, status and isNew are read from sourceItem. This means the entity
 * keeps the raw status, not the derived available flag.
 */
internal fun TenantRecord.toTenantEntity(sourceItem: TenantListItemResp): TenantEntity {
    return TenantEntity(
        centerUserId = centerUserId,
        tenantId = tenantId,
        name = name,
        logoUrl = logoUrl,
        storeId = storeId,
        gatewayRawValue = gatewayRawValue,
        tenantType = type,
        tenantCompanyName = sourceItem.tenantCompanyName,
        hotline = sourceItem.hotline,
        remoteStatus = sourceItem.status,
        isNew = sourceItem.isNew,
        createdAtMillis = createdAtMillis,
        updatedAtMillis = updatedAtMillis,
        lastRemoteSyncAtMillis = lastRemoteSyncAtMillis,
        storeAddress = storeAddress,
        storeManagerAvatar = storeManagerAvatar,
        storeManagerNickname = storeManagerNickname,
    )
}

// A missing status counts as available, as do statuses 0 and 1.
private fun isTenantAvailable(status: Int?): Boolean {
    // Any other value, such as 2 or -1, counts as unavailable, and this rule serves both remote
    // items and stored entities.
    return status == null || status == 0 || status == 1
}
