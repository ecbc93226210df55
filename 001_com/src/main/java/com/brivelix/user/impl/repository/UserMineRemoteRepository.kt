package com.brivelix.user.impl.repository

import com.brivelix.aster.runtime.Aster
import com.brivelix.iot.api.IotDeviceCapability
import com.brivelix.user.impl.data.local.UserMineProfileLocalDataSource
import com.brivelix.user.impl.data.local.UserMineStoreLocalDataSource
import com.brivelix.user.impl.data.local.UserMineTenantUserLocalDataSource
import com.brivelix.user.impl.data.remote.UserMineRemoteDataSource
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.model.domain.UserMineLiveBookStatus
import com.brivelix.user.impl.model.domain.UserMineOverview
import com.brivelix.user.impl.model.domain.UserMineScannedTenantDetail
import java.text.SimpleDateFormat

/**
 * Each data source defaults to a fresh instance, so a caller can replace any one of them
 * individually.
 */
class UserMineRemoteRepository(
    private val remoteDataSource: UserMineRemoteDataSource = UserMineRemoteDataSource(),
    private val profileLocalDataSource: UserMineProfileLocalDataSource = UserMineProfileLocalDataSource(),
    private val storeLocalDataSource: UserMineStoreLocalDataSource = UserMineStoreLocalDataSource(),
    private val tenantUserLocalDataSource: UserMineTenantUserLocalDataSource = UserMineTenantUserLocalDataSource(),
    private val iotDeviceCapabilityProvider: () -> IotDeviceCapability = ::resolveIotDeviceCapability
) : UserMineRepository {
    companion object {
        private const val TAG = "UserMineRepository"
        private const val TYPE_COURSE = 1
        private const val TYPE_ARTICLE = 2
        private const val TYPE_VIDEO = 3
        private const val ARTICLE_SECONDARY_TYPE_VIDEO = 2
        private const val WATCH_HISTORY_PREVIEW_SIZE = 3
        private const val HISTORY_FIRST_PAGE = 1
        private const val TEN_THOUSAND = 10000L
        private const val SECOND_TIMESTAMP_UPPER_BOUND = 100_000_000_000L
        private const val DEFAULT_NICKNAME = "邻里同行用户"
        private const val DEFAULT_AVATAR_TEXT = "邻"
        private const val DEFAULT_EMPTY_TEXT = "---"
        private const val DEFAULT_VIEW_COUNT = "0次观看"
        private const val DEFAULT_WATCH_HISTORY_DESC = "最近浏览"
        private const val BADGE_COURSE = "课程"
        private const val BADGE_ARTICLE = "文章"
        private const val BADGE_VIDEO = "视频"
        private const val DEFAULT_LIVE_ROOM_NAME = "我的直播间"
        private const val DEFAULT_STORE_MANAGER_NAME = "---"
        private const val DEFAULT_SWITCH_TENANT_NAME = ""
        private const val DEFAULT_SWITCH_TENANT_EMPTY_TEXT = "-"
        private const val DEFAULT_SMART_DEVICE_TITLE = "智能设备"
        private const val DEFAULT_SMART_DEVICE_PENDING_TEXT = "敬请期待"
        private const val DEFAULT_SMART_DEVICE_SCALE_NAME = "智能体脂秤"
        private const val DEFAULT_EMPTY_DESC = ""
        private const val REGISTER_TIME_TEXT_LENGTH = 16
        private const val WATCH_HISTORY_DATE_TIME_LENGTH = 16
        private const val MOBILE_MASK_MIN_LENGTH = 7
        private const val MOBILE_MASK_START = 3
        private const val MOBILE_MASK_END = 7
        private const val MAX_HTTP_ERROR_BODY_LOG_LENGTH = 500
        private const val SWITCH_TENANT_GROUP_CURRENT = 1
        private const val SWITCH_TENANT_GROUP_OTHER = 2
        private const val SWITCH_TENANT_GROUP_NEW = 0
        /**
         * SimpleDateFormat is not thread-safe, so each thread gets its own formatter, created on
         * that thread's first get().
         */
        private val REGISTER_TIME_FORMATTER = ThreadLocal.withInitial(::createRegisterTimeFormatter)
        private val WATCH_HISTORY_DATE_TIME_FORMATTER =
            ThreadLocal.withInitial(::createWatchHistoryDateTimeFormatter)
        /**
         * Built once, when the companion object is initialised, from the CANCELED code's string
         * form.
         */
        private val CANCEL_STATUS = UserMineLiveBookStatus.CANCELED.code.toString()

        /**
         * Passed to the constructor as a function reference, so the capability is looked up only
         * when the provider is invoked, not when the repository is built. A different provider can
         * be supplied instead.
         */
        private fun resolveIotDeviceCapability(): IotDeviceCapability {
            return Aster.resolve<IotDeviceCapability>(IotDeviceCapability::class.java)
        }
    }

    /**
     * Always reloads the profile from the remote source and supplies no trusted tenant detail.
     */
    override suspend fun loadOverview(refresh: Boolean): UserMineOverview {
        return loadOverview(
            refresh = refresh,
            profileLoadPolicy = UserInfoManager.LoadPolicy.FORCE_REMOTE,
            trustedTenantDetail = null
        )
    }

    /**
     * Same as loadOverview, except the profile is loaded with ADOPT_UNCLAIMED_REMOTE instead of
     * FORCE_REMOTE.
     */
    suspend fun loadOverviewForPreload(refresh: Boolean): UserMineOverview {
        return loadOverview(
            refresh = refresh,
            profileLoadPolicy = UserInfoManager.LoadPolicy.ADOPT_UNCLAIMED_REMOTE,
            trustedTenantDetail = null
        )
    }

    /**
     * Uses the USE_TRUSTED_SNAPSHOT profile policy. trustedTenantDetail is passed through
     * unchanged and defaults to null.
     */
    suspend fun loadOverviewReusingTrustedProfile(
        refresh: Boolean,
        trustedTenantDetail: UserMineScannedTenantDetail? = null
    ): UserMineOverview {
        return loadOverview(
            refresh = refresh,
            profileLoadPolicy = UserInfoManager.LoadPolicy.USE_TRUSTED_SNAPSHOT,
            trustedTenantDetail = trustedTenantDetail
        )
    }
}
