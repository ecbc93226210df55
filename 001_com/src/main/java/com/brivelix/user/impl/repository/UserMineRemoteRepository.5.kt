package com.brivelix.user.impl.repository

import com.brivelix.architecture.business.exception.BusinessException
import com.brivelix.quill.Quill
import com.brivelix.user.api.model.UserInfoBean
import com.brivelix.user.impl.data.local.UserMineProfileLocalDataSource
import com.brivelix.user.impl.data.remote.UserMineRemoteDataSource
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.model.domain.UserMineLogoffAssetInfo

internal class UserMineRemoteRepository(
    private val remoteDataSource: UserMineRemoteDataSource,
    private val profileLocalDataSource: UserMineProfileLocalDataSource,
) : UserMineRepository {
    override suspend fun refreshUserInfoWithWechatCode(code: String): UserInfoBean? {
        val normalizedCode = code.trim()
        // A code that is blank after trimming returns null without a network call.
        if (normalizedCode.isBlank()) {
            return null
        }
        // Any exception thrown while syncing or loading is logged and turns into a null result, so
        // callers cannot tell a failure from an empty profile.
        return runCatching {
            val syncResponse = remoteDataSource.syncWechatInfo(normalizedCode)
            if (syncResponse.code != 0) {
                Quill.w("UserMineRepository") { syncResponse.message ?: "Refresh mine profile failed." }
                return@runCatching null
            }
            val syncedProfile = syncResponse.data
            if (syncedProfile != null) {
                saveProfileCache(syncedProfile)
            }
            // Without profile data in the sync response, load it fresh from the server.
            (syncedProfile ?: loadFreshProfileResponse())?.let { profile ->
                UserInfoManager.toUserInfo(profile)
            }
        }.onFailure { error ->
            Quill.w("UserMineRepository", error) { "Refresh mine profile failed. " + error.httpSummary() }
        }.getOrNull()
    }

    /**
     * Unlike the refresh path, nothing here is caught, so bind errors reach the caller.
     */
    override suspend fun bindWechatWithCode(code: String): UserInfoBean? {
        val normalizedCode = code.trim()
        if (normalizedCode.isBlank()) {
            return null
        }
        val response = remoteDataSource.bindWechat(normalizedCode)
        response.requireSuccessDataOrThrow(defaultMessage = "Bind wechat failed.")
        return refreshCurrentUserInfo()
    }

    /**
     * This clears both the stored profile and the in-memory user info.
     */
    override suspend fun clearUserInfoCache() {
        profileLocalDataSource.clearProfile()
        UserInfoManager.clear()
    }

    override suspend fun loadLogoffAssetInfo(): UserMineLogoffAssetInfo {
        val response = remoteDataSource.getLogoffAssets()
        // A non-zero code is a server-side rejection and throws BusinessException with the server
        // message. A success response without data throws IllegalStateException instead.
        if (response.code != 0) {
            Quill.w("UserMineRepository") { response.message ?: "Load logoff asset info failed." }
            throw BusinessException(response.message)
        }
        val data = response.data ?: run {
            Quill.w("UserMineRepository") { "Load logoff asset info failed because response data is missing." }
            throw IllegalStateException("Logoff asset response data is missing.")
        }
        return aggregateUserMineLogoffAssets(data)
    }

    private suspend fun refreshCurrentUserInfo(): UserInfoBean? {
        return loadFreshProfileResponse()?.let { profile ->
            UserInfoManager.toUserInfo(profile)
        }
    }

    private companion object
}
