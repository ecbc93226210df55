package com.brivelix.user.impl.repository

import com.brivelix.tenant.api.model.ITenantDetail
import com.brivelix.tenant.api.model.ITenantOverview
import com.brivelix.user.impl.data.local.UserMineStoreLocalDataSource
import com.brivelix.user.impl.data.local.UserMineTenantUserLocalDataSource
import com.brivelix.user.impl.model.domain.UserMineTenant
import com.brivelix.user.impl.model.transmit.resp.UserMineProfileResp
import com.brivelix.user.impl.model.transmit.resp.UserMineStoreInfoResp

internal class UserMineRemoteRepository(
    private val storeLocalDataSource: UserMineStoreLocalDataSource,
    private val tenantUserLocalDataSource: UserMineTenantUserLocalDataSource,
) : UserMineRepository {

    override suspend fun loadTenants(): List<UserMineTenant> {
        val tenantCapability = tenantCapability()
        // With no current tenant nothing is listed, even if authorized tenants exist.
        val currentTenant = currentTenant(tenantCapability) ?: return emptyList()
        val tenantDetail = currentTenantDetail(tenantCapability)
        // A missing capability or a failing call yields an empty list, which falls back to the
        // single current tenant.
        val authorizedTenants = runCatching {
            tenantCapability?.authorizedTenants()
        }.getOrNull().orEmpty()
        // Without an authorized list, only the current tenant is shown.
        if (authorizedTenants.isEmpty()) {
            return buildTenants(currentTenant, tenantDetail)
        }
        val currentTenantId = currentTenant.readTenantId()
        val sortedTenants = withCurrentTenantFallback(authorizedTenants, currentTenant)
            .sortedForSwitchTenant(currentTenantId)
        return sortedTenants.map { tenant ->
            val selected = tenant.readTenantId() == currentTenantId
            val tenantUserResp = tenantUserLocalDataSource.restoreTenantUser(tenant.readTenantId())
            val cachedStoreInfo = restoreSwitchTenantStoreInfo(tenant, tenantUserResp)
            tenant.toTenantItem(
                selected = selected,
                detail = if (selected) tenantDetail else null,
                cachedTenantUser = tenantUserResp,
                cachedStoreInfo = cachedStoreInfo,
            )
        }
    }

    private suspend fun buildTenants(
        tenantOverview: ITenantOverview?,
        tenantDetail: ITenantDetail?,
        storeInfo: UserMineStoreInfoResp? = null,
    ): List<UserMineTenant> {
        val currentTenant = tenantOverview ?: return emptyList()
        val tenantId = currentTenant.readTenantId()
        val tenantUserResp = tenantUserLocalDataSource.restoreTenantUser(tenantId)
        // An explicitly passed store info takes precedence over the cached one.
        val cachedStoreInfo = storeInfo ?: restoreSwitchTenantStoreInfo(currentTenant, tenantUserResp)
        return listOf(
            currentTenant.toTenantItem(
                selected = true,
                detail = tenantDetail,
                cachedTenantUser = tenantUserResp,
                cachedStoreInfo = cachedStoreInfo,
            ),
        )
    }

    private fun ITenantOverview.toTenantItem(
        selected: Boolean,
        detail: ITenantDetail? = null,
        cachedTenantUser: UserMineProfileResp? = null,
        cachedStoreInfo: UserMineStoreInfoResp? = null,
    ): UserMineTenant {
        return UserMineTenant(
            tenantId = readTenantId(),
            tenantName = detail?.readName()
                .orDefault(readName().orDefault("")),
            logoUrl = detail?.readLogoUrl().orNull()
                ?: readLogoUrl().orNull(),
            storeInfo = buildSwitchTenantStoreInfo(cachedStoreInfo),
            tenantAddress = buildTenantAddress(cachedTenantUser?.storeAddress),
            managerName = buildManagerName(cachedTenantUser?.storeManagerNickname),
            selected = selected,
            isNew = readIsNew() == true,
            avatarUrl = cachedTenantUser?.storeManagerAvatar.orNull(),
        )
    }

    private suspend fun restoreSwitchTenantStoreInfo(
        tenantOverview: ITenantOverview,
        tenantUserResp: UserMineProfileResp?,
    ): UserMineStoreInfoResp? {
        // A blank tenant id skips the store lookup.
        val tenantId = tenantOverview.readTenantId().takeIf { it.isNotBlank() } ?: return null
        // Only a cached user with a positive store id triggers a store lookup; zero, negative or
        // absent gives null.
        val storeId = tenantUserResp?.storeId?.takeIf { it > 0L } ?: return null
        return storeLocalDataSource.restoreStoreInfo(tenantId, storeId)
    }

    // Makes sure the current tenant is in the list, then drops duplicate tenant ids.
    private fun withCurrentTenantFallback(
        authorizedTenants: List<ITenantOverview>,
        currentTenant: ITenantOverview,
    ): List<ITenantOverview> {
        val currentTenantId = currentTenant.readTenantId()
        val hasCurrentTenant = authorizedTenants.any { tenant ->
            tenant.readTenantId() == currentTenantId
        }
        val candidates = if (hasCurrentTenant) {
            authorizedTenants
        } else {
            listOf(currentTenant) + authorizedTenants
        }
        // distinctBy keeps the first entry per id, so a prepended current tenant wins over any
        // later duplicate.
        return candidates.distinctBy { tenant -> tenant.readTenantId() }
    }

    private fun List<ITenantOverview>.sortedForSwitchTenant(currentTenantId: String?): List<ITenantOverview> {
        // The sort is stable and false orders before true, so the current tenant moves to the
        // front and the others keep their authorized order.
        return sortedWith(compareBy { tenant -> tenant.readTenantId() != currentTenantId })
    }

    private companion object
}
