package com.brivelix.user.impl.repository

import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.model.domain.UserMineOverview
import com.brivelix.user.impl.model.domain.UserMineScannedTenantDetail

public class UserMineRemoteRepository : UserMineRepository {

    /**
     * Gathers the tenant, profile, store, coupon, badge, device and history data
     * that make up the mine overview, one step after another.
     */
    private suspend fun loadOverview(
        showFullScreenLoading: Boolean,
        profileLoadPolicy: UserInfoManager.LoadPolicy?,
        scannedTenantDetail: UserMineScannedTenantDetail?,
    ): UserMineOverview {
        val capability = tenantCapability()
        if (showFullScreenLoading) {
            // Refresh happens before the tenant and its detail are read below, so those reads
            // follow it.
            refreshTenant(capability)
        }
        // Kept apart from the cached fallback because only the managed response's tenant user info
        // feeds the live room id.
        val managedProfile = loadManagedProfileResponse(profileLoadPolicy)
        val profile = managedProfile ?: loadCachedProfileResponse()
        val tenantOverview = currentTenant(capability)
        // A scanned tenant detail takes precedence; the current detail is read only when none was
        // passed.
        val detail = scannedTenantDetail?.toCurrentTenantDetail(tenantOverview)
            ?: currentTenantDetail(capability)
        val loadedTenantUserInfo = loadTenantUserInfo(tenantOverview)
        val tenantUserInfo = loadedTenantUserInfo
            ?: restoreCachedTenantUserInfo(tenantOverview)
        // Only a freshly loaded tenant user id counts here, not a restored one
        val tenantUserLiveRoomId = resolveTenantLiveRoomUserId(
            loadedTenantUserInfo?.id,
            managedProfile?.tenantUserInfo,
            tenantOverview?.readTenantId(),
        )
        // Store service uses tenant user info when present, else the account profile.
        val fansTenantUserInfo = tenantUserInfo ?: profile
        val currentStoreInfo = loadCurrentStoreInfo(tenantUserInfo, profile, tenantOverview)
        // Coupon count and order badges are told only whether a tenant is present.
        val couponCount = loadCouponCount(tenantOverview != null)
        val profileUi = toProfile(profile)
        val liveRoomStateInfo = toLiveRoom(
            profile,
            tenantUserInfo,
            tenantOverview,
            detail,
            tenantUserLiveRoomId,
            currentStoreInfo,
            couponCount,
        )
        val orderBadges = loadOrderBadges(tenantOverview != null)
        val tenantStoreServiceInfo = toStoreService(fansTenantUserInfo)
        val tenants = buildTenants(tenantOverview, detail, currentStoreInfo)
        val smartDeviceInfo = loadSmartDevices()
        val watchHistoryList = loadWatchHistory()
        return UserMineOverview(
            profileUi,
            liveRoomStateInfo,
            orderBadges,
            tenantStoreServiceInfo,
            tenants,
            smartDeviceInfo,
            watchHistoryList,
        )
    }
}
