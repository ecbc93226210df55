/*
 * Declares suspend operations for loading overview, user info, profile, devices, tenants,
 * reservations, favorites and watch history. It also declares operations for cancelling
 * reservations, exchanging or binding a WeChat code, clearing cached user info, reading log-off
 * asset totals and searching stores. Every call must run inside a coroutine.
 */
package com.brivelix.user.impl.repository

import com.brivelix.user.api.model.UserInfoBean
import com.brivelix.user.impl.model.domain.UserMineContent
import com.brivelix.user.impl.model.domain.UserMineContentPage
import com.brivelix.user.impl.model.domain.UserMineContentTargetType
import com.brivelix.user.impl.model.domain.UserMineLiveBookPage
import com.brivelix.user.impl.model.domain.UserMineLiveBookStatus
import com.brivelix.user.impl.model.domain.UserMineLogoffAssetInfo
import com.brivelix.user.impl.model.domain.UserMineOverview
import com.brivelix.user.impl.model.domain.UserMineProfile
import com.brivelix.user.impl.model.domain.UserMineSmartDeviceFloor
import com.brivelix.user.impl.model.domain.UserMineStoreSearchItem
import com.brivelix.user.impl.model.domain.UserMineTenant

interface UserMineRepository {

    suspend fun loadOverview(refreshTenant: Boolean = false): UserMineOverview?

    suspend fun loadUserInfo(): UserInfoBean?

    suspend fun loadProfile(): UserMineProfile?

    suspend fun loadSmartDevices(): UserMineSmartDeviceFloor?

    suspend fun loadTenants(): List<UserMineTenant>

    /**
     * Paged by page and pageSize and returns a page object, whereas loadFavorites and
     * loadWatchHistory take no paging arguments and return plain lists.
     */
    suspend fun loadReservations(
        status: UserMineLiveBookStatus,
        page: Int,
        pageSize: Int
    ): UserMineLiveBookPage

    /**
     * Cancels one reservation by its id and reports the outcome as a Boolean, while
     * cancelAllReservations takes no id.
     */
    suspend fun cancelReservation(userLiveBookId: Long): Boolean

    suspend fun cancelAllReservations(): Boolean

    suspend fun loadFavorites(type: UserMineContentTargetType): List<UserMineContent>

    suspend fun loadWatchHistory(): List<UserMineContent>

    /**
     * A null type loads every content type.
     */
    suspend fun loadWatchHistoryPage(
        type: UserMineContentTargetType?,
        page: Int,
        pageSize: Int
    ): UserMineContentPage

    /**
     * Both WeChat methods take a code and return a nullable UserInfoBean, so callers must handle a
     * null result.
     */
    suspend fun refreshUserInfoWithWechatCode(code: String): UserInfoBean?

    suspend fun bindWechatWithCode(code: String): UserInfoBean?

    suspend fun clearUserInfoCache()

    /**
     * Unlike the profile and user-info loaders, this returns a non-null value.
     */
    suspend fun loadLogoffAssetInfo(): UserMineLogoffAssetInfo

    /**
     * Takes paging arguments but returns a plain list, so no page object reaches the caller.
     */
    suspend fun searchStores(keyword: String, page: Int, pageSize: Int): List<UserMineStoreSearchItem>
}
