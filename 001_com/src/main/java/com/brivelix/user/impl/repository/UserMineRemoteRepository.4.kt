package com.brivelix.user.impl.repository

import com.brivelix.architecture.business.exception.BusinessException
import com.brivelix.user.api.model.UserInfoBean
import com.brivelix.user.impl.data.local.UserMineTenantUserLocalDataSource
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.model.domain.UserMineOrderBadges
import com.brivelix.user.impl.model.domain.UserMineOverview

class UserMineRemoteRepository(
    private val tenantUserLocalDataSource: UserMineTenantUserLocalDataSource
) : UserMineRepository {

    private companion object {
        private const val MINE_TENANT_ORDER_ERROR_MESSAGE = "当前品牌用户信息获取失败，请稍后重试"
    }

    override suspend fun loadProfile() = loadProfileResponse().toProfile()

    suspend fun loadTenantOrderCodeIdentity(): TenantOrderCodeIdentity {
        val tenantOverview = currentTenant(tenantCapability())
            ?: throw BusinessException("当前品牌信息获取失败，请稍后重试")
        val tenantUserResp = loadTenantUserInfo(tenantOverview)
        // An id of zero or less counts as missing, which triggers the fresh profile load below.
        val tenantUserId = tenantUserResp?.id?.takeIf { it > 0L }
        // The fresh profile is only needed when the tenant user carries no usable id
        val freshProfileResp = if (tenantUserId == null) loadFreshProfileResponse() else null
        // With neither a positive tenant user id nor a resolvable one, order identity cannot be
        // built, so this throws.
        val accountUserId = resolveTenantLiveRoomUserId(
            tenantUserId,
            freshProfileResp?.tenantUserInfo,
            tenantOverview.readTenantId()
        ) ?: throw BusinessException(MINE_TENANT_ORDER_ERROR_MESSAGE)
        // Store id prefers the tenant user's positive value, then the tenant's own store id; a
        // non-numeric or non-positive string yields null rather than failing.
        val storeId = tenantUserResp?.storeId
            ?.takeIf { it > 0L }
            ?: tenantOverview.readStoreId()?.toLongOrNull()?.takeIf { it > 0L }
        return TenantOrderCodeIdentity(accountUserId, storeId)
    }

    suspend fun restoreCachedOverview(): UserMineOverview? {
        // Without a cached profile nothing is shown from cache, even if tenant data is cached.
        val profileResp = loadCachedProfileResponse() ?: return null
        val capability = tenantCapability()
        val tenantOverview = currentTenant(capability)
        val tenantUserResp = restoreCachedTenantUserInfo(tenantOverview)
        val storeInfoResp = restoreCurrentStoreInfo(tenantUserResp, profileResp, tenantOverview)
        val displayTenantUserResp = tenantUserResp ?: profileResp
        // Order badges and device data are never cached, so they start empty until a live load.
        return UserMineOverview(
            profileResp.toProfile(),
            profileResp.toLiveRoom(
                tenantUserResp,
                tenantOverview,
                null,
                null,
                storeInfoResp
            ),
            UserMineOrderBadges.EMPTY,
            displayTenantUserResp.toStoreService(),
            buildTenants(
                tenantOverview,
                null,
                storeInfoResp
            ),
            emptySmartDeviceFloor(),
            emptyList()
        )
    }

    override suspend fun loadUserInfo(): UserInfoBean? {
        val profileResp = loadCurrentProfileResponse() ?: return null
        val userInfo = UserInfoManager.toUserInfo(profileResp) ?: return null
        // A positive store id on the profile is final; tenant lookups are skipped.
        if ((userInfo.storeId ?: 0L) > 0L) {
            return userInfo
        }
        val tenantOverview = currentTenant(tenantCapability()) ?: return userInfo
        // A blank tenant id cannot key the local cache, so the profile is returned unchanged.
        val tenantId = tenantOverview.readTenantId()?.trim()?.takeIf { it.isNotEmpty() }
            ?: return userInfo
        val cachedTenantUser = tenantUserLocalDataSource.restoreTenantUser(tenantId)
        // The local tenant user is tried first; the remote load runs only when it has no store id.
        val storeId = cachedTenantUser?.storeId
            ?: loadTenantUserInfo(currentTenant(tenantCapability()))?.storeId
        return if (storeId != null && storeId > 0L) {
            userInfo.copy(storeId = storeId)
        } else {
            userInfo
        }
    }

}
