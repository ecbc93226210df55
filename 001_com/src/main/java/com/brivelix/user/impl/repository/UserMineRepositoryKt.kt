/*
 * Merges per-tenant log-off asset responses into one UserMineLogoffAssetInfo, treating null and
 * negative numbers as 0. It also finds a user's live-room id for a tenant, first from a member id
 * and otherwise by searching a user-info JSON string with Gson.
 */
package com.brivelix.user.impl.repository

import com.brivelix.user.impl.model.domain.UserMineLogoffAssetInfo
import com.brivelix.user.impl.model.transmit.resp.UserMineDeactivateAssetResp
import com.google.gson.JsonElement
import com.google.gson.JsonParser

internal fun aggregateUserMineLogoffAssets(assets: List<UserMineDeactivateAssetResp>): UserMineLogoffAssetInfo {
    // Picks the asset with the largest earliestDeactivateTime, with null or negative counting as
    // 0. For times 100, null and 250 it picks the 250 one, and ties keep the first.
    val earliestAsset = assets.maxByOrNull { asset ->
        asset.earliestDeactivateTime?.coerceAtLeast(0L) ?: 0L
    }
    val earliestTime = earliestAsset?.earliestDeactivateTime?.coerceAtLeast(0L) ?: 0L
    // Each value is clamped before summing, so points of 5, -2 and null total 5.
    val points = assets.sumOf { asset -> asset.leavePointsTotal?.coerceAtLeast(0) ?: 0 }
    val coupons = assets.sumOf { asset -> asset.leaveWelfareCouponTotal?.coerceAtLeast(0) ?: 0 }
    val unfinishedOrders = assets.sumOf { asset -> asset.unfinishedOrderTotal?.coerceAtLeast(0) ?: 0 }
    // Names come only from assets with unfinished orders; they are trimmed, blank ones are dropped
    // and duplicates are removed in first-seen order.
    val tenantNames = assets.asSequence()
        .filter { asset -> (asset.unfinishedOrderTotal ?: 0) > 0 }
        .mapNotNull { asset -> asset.tenantName?.trim()?.takeIf { name -> name.isNotBlank() } }
        .distinct()
        .toList()
    // Taken from the same chosen asset, and only when its time is positive, so an empty list or
    // all-zero times give 0.
    val lastFinishedOrderTime = if (earliestAsset != null && earliestTime > 0L) {
        earliestAsset.lastFinishedOrderTime?.coerceAtLeast(0L) ?: 0L
    } else {
        0L
    }
    return UserMineLogoffAssetInfo(
        pointsTotal = points,
        welfareCouponTotal = coupons,
        unfinishedOrderTotal = unfinishedOrders,
        unfinishedOrderTenantNames = tenantNames,
        earliestDeactivateTime = earliestTime,
        lastFinishedOrderTime = lastFinishedOrderTime,
        coolDownDays = assets.maxOfOrNull { asset -> asset.coolDownDays?.coerceAtLeast(0) ?: 0 } ?: 0
    )
}

internal fun resolveTenantLiveRoomUserId(
    freshMemberUserId: Long?,
    freshCenterTenantUserInfo: String?,
    tenantId: String?
): Long? {
    // A positive member id wins, while 0, a negative id or null falls through to the JSON search.
    freshMemberUserId?.takeIf { it > 0L }?.let { return it }
    return findTenantUserId(freshCenterTenantUserInfo, tenantId)
}

private fun findTenantUserId(userInfoJson: String?, tenantId: String?): Long? {
    // A null or blank tenant id or JSON gives null, and malformed JSON makes the parser throw,
    // which runCatching turns into null.
    val targetTenantId = tenantId?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val json = userInfoJson?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return runCatching {
        findTenantUserId(JsonParser.parseString(json), targetTenantId)
    }.getOrNull()
}

// Depth-first search for an object whose tenantId matches and carries a positive tenantUserId.
private fun findTenantUserId(element: JsonElement, tenantId: String): Long? {
    when {
        element.isJsonArray -> {
            for (child in element.asJsonArray) {
                findTenantUserId(child, tenantId)?.let { return it }
            }
        }
        // An object's own fields are checked before its children, so an outer match wins over a
        // nested one. Array items and object entries are searched in order, and the first hit
        // returns.
        element.isJsonObject -> {
            val objectTenantId = element.readPrimitiveText("tenantId")?.trim()
            // The id is read as text and then parsed, so both 42 and "42" work, while 42.5 or 0
            // gives no match. For example, {"tenantId":" t1 ","tenantUserId":"42"} with tenant t1
            // returns 42.
            val tenantUserId = element.readPrimitiveText("tenantUserId")?.toLongOrNull()?.takeIf { it > 0L }
            if (objectTenantId == tenantId && tenantUserId != null) {
                return tenantUserId
            }
            for (entry in element.asJsonObject.entrySet()) {
                findTenantUserId(entry.value, tenantId)?.let { return it }
            }
        }
    }
    return null
}

private fun JsonElement.readPrimitiveText(key: String): String? {
    // Must be called on a JSON object; a missing key or a JSON null, object or array child gives
    // null.
    val child = asJsonObject.get(key) ?: return null
    if (!child.isJsonPrimitive) return null
    return runCatching { child.asString }.getOrNull()
}
