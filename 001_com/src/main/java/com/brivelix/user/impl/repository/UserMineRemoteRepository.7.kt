package com.brivelix.user.impl.repository

import com.brivelix.quill.Quill
import com.brivelix.tenant.api.model.ITenantOverview
import com.brivelix.user.impl.data.local.UserMineProfileLocalDataSource
import com.brivelix.user.impl.data.local.UserMineStoreLocalDataSource
import com.brivelix.user.impl.data.local.UserMineTenantUserLocalDataSource
import com.brivelix.user.impl.data.remote.UserMineRemoteDataSource
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.model.domain.UserMineContent
import com.brivelix.user.impl.model.transmit.resp.UserMineProfileResp
import com.brivelix.user.impl.model.transmit.resp.UserMineStoreInfoResp

// Loads and caches the user's mine data: tenant user, profile, store info and watch history.
class UserMineRemoteRepository(
    private val remoteDataSource: UserMineRemoteDataSource,
    private val profileLocalDataSource: UserMineProfileLocalDataSource,
    private val storeLocalDataSource: UserMineStoreLocalDataSource,
    private val tenantUserLocalDataSource: UserMineTenantUserLocalDataSource
) : UserMineRepository {
    private companion object

    private suspend fun restoreCachedTenantUserInfo(
        tenantOverview: ITenantOverview?
    ): UserMineProfileResp? {
        // A blank tenant id returns null without touching the local store.
        return tenantOverview?.readTenantId()
            ?.takeIf { it.isNotBlank() }
            ?.let { tenantId -> tenantUserLocalDataSource.restoreTenantUser(tenantId) }
    }

    private suspend fun loadCachedProfileResponse(): UserMineProfileResp? {
        // The user info is published as cached only when a stored profile exists.
        return profileLocalDataSource.restoreProfile()?.also { profile ->
            UserInfoManager.publishCached(UserInfoManager.toUserInfo(profile))
        }
    }

    private suspend fun saveProfileCache(profile: UserMineProfileResp) {
        // In-memory user info is invalidated and republished before the profile is persisted.
        UserInfoManager.invalidate()
        UserInfoManager.publish(UserInfoManager.toUserInfo(profile))
        profileLocalDataSource.saveProfile(profile)
    }

    // Fetches the store info remotely and caches it; falls back to the cached copy on failure.
    private suspend fun loadCurrentStoreInfo(
        tenantUserResp: UserMineProfileResp?,
        profileResp: UserMineProfileResp?,
        tenantOverview: ITenantOverview?
    ): UserMineStoreInfoResp? {
        val storeKey = storeInfoKey(tenantUserResp, profileResp, tenantOverview)
            ?: return null
        // The cache is read before the remote call so it can be returned when the fetch throws or
        // yields no success data.
        val cached = restoreStoreInfo(storeKey)
        return runCatching {
            // Only a successful response is saved, keyed by tenant id; a null result falls through
            // to the cached copy.
            remoteDataSource.storeInfo(storeKey.storeId).successDataOrNull()?.also { store ->
                storeLocalDataSource.saveStoreInfo(storeKey.tenantId, store)
            }
        }.onFailure { throwable ->
            Quill.warn("UserMineRepository", throwable) {
                "Load current store info failed. ${throwable.httpSummary()}"
            }
        }.getOrNull() ?: cached
    }

    /**
     * Cache-only variant; never calls the remote source.
     */
    private suspend fun restoreCurrentStoreInfo(
        tenantUserResp: UserMineProfileResp?,
        profileResp: UserMineProfileResp?,
        tenantOverview: ITenantOverview?
    ): UserMineStoreInfoResp? {
        val storeKey = storeInfoKey(tenantUserResp, profileResp, tenantOverview)
            ?: return null
        return restoreStoreInfo(storeKey)
    }

    private suspend fun restoreStoreInfo(storeKey: StoreInfoKey): UserMineStoreInfoResp? {
        return storeLocalDataSource.restoreStoreInfo(
            tenantId = storeKey.tenantId,
            storeId = storeKey.storeId
        )
    }

    // The store id is taken from the tenant user, then the tenant overview, then the profile.
    private fun storeInfoKey(
        tenantUserResp: UserMineProfileResp?,
        profileResp: UserMineProfileResp?,
        tenantOverview: ITenantOverview?
    ): StoreInfoKey? {
        // Without a tenant id there is no key, so both loading and restoring store info return
        // null.
        val tenantId = tenantOverview?.readTenantId().orNull() ?: return null
        // Ids of zero or below are skipped, as is an overview store id that is not a number; if
        // none qualifies, no key is built.
        val storeId = tenantUserResp?.storeId?.takeIf { it > 0L }
            ?: tenantOverview?.readStoreId()?.toLongOrNull()?.takeIf { it > 0L }
            ?: profileResp?.storeId?.takeIf { it > 0L }
            ?: return null
        return StoreInfoKey(tenantId = tenantId, storeId = storeId)
    }

    override suspend fun loadWatchHistory(): List<UserMineContent> {
        // Any failure yields an empty list.
        return runCatching {
            // Only the first page of three items is fetched for the preview.
            val response = remoteDataSource.allBrowsingHistory(page = 1, pageSize = 3)
            val data = response.successDataOrNull()
            val rawItems = data?.list ?: emptyList()
            Quill.info("UserMineRepository") {
                "Load mine watch history preview success. size=${rawItems.size}"
            }
            rawItems.forEachIndexed { index, item ->
                logWatchHistoryRawItem(index, item)
            }
            // Items that fail conversion are dropped, so fewer than three may be returned.
            rawItems
                .mapNotNull { item -> toWatchHistoryContent(item) }
                .map { content -> toWatchHistoryPreviewContent(content) }
        }.onFailure { throwable ->
            Quill.warn("UserMineRepository", throwable) {
                "Load mine watch history failed."
            }
        }.getOrElse { emptyList() }
    }
}
