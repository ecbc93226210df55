/*
 * Builds the data behind a user's personal page by combining a remote data source, three local
 * caches (profile, store info and tenant user), the tenant and IoT capabilities resolved through
 * Aster, and the shared UserInfoManager. Most reads follow one shape. They try the server and
 * count a response as successful only when its code is 0. Successful results are saved to the
 * matching cache, keyed by tenant id, and by store id as well for stores. When a call fails, the
 * method falls back to the cached copy or to an empty default. The overview path refreshes the
 * tenant first and then loads the profile, tenant user, store, coupons, badges, devices and
 * history in sequence, because later steps key off the tenant id and store id found earlier. Some
 * methods throw on a non-zero code, while others log a warning and return an empty result.
 */
package com.brivelix.user.impl.repository

import com.brivelix.architecture.business.exception.BusinessException
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.iot.api.IotDeviceCapability
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.tenant.api.model.ITenantDetail
import com.brivelix.tenant.api.model.ITenantOverview
import com.brivelix.user.api.model.UserInfoBean
import com.brivelix.user.impl.data.local.UserMineProfileLocalDataSource
import com.brivelix.user.impl.data.local.UserMineStoreLocalDataSource
import com.brivelix.user.impl.data.local.UserMineTenantUserLocalDataSource
import com.brivelix.user.impl.data.remote.UserMineRemoteDataSource
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.model.domain.UserMineContent
import com.brivelix.user.impl.model.domain.UserMineContentPage
import com.brivelix.user.impl.model.domain.UserMineContentTarget
import com.brivelix.user.impl.model.domain.UserMineContentTargetType
import com.brivelix.user.impl.model.domain.UserMineLiveBook
import com.brivelix.user.impl.model.domain.UserMineLiveBookPage
import com.brivelix.user.impl.model.domain.UserMineLiveBookStatus
import com.brivelix.user.impl.model.domain.UserMineLiveRoom
import com.brivelix.user.impl.model.domain.UserMineLogoffAssetInfo
import com.brivelix.user.impl.model.domain.UserMineOrderBadges
import com.brivelix.user.impl.model.domain.UserMineOverview
import com.brivelix.user.impl.model.domain.UserMineProfile
import com.brivelix.user.impl.model.domain.UserMineScannedTenantDetail
import com.brivelix.user.impl.model.domain.UserMineSmartDevice
import com.brivelix.user.impl.model.domain.UserMineSmartDeviceFloor
import com.brivelix.user.impl.model.domain.UserMineStoreSearchItem
import com.brivelix.user.impl.model.domain.UserMineStoreService
import com.brivelix.user.impl.model.domain.UserMineTenant
import com.brivelix.user.impl.model.domain.UserMineTenantQrCode
import com.brivelix.user.impl.model.transmit.resp.UserMineArticleResp
import com.brivelix.user.impl.model.transmit.resp.UserMineBrowsingHistoryResp
import com.brivelix.user.impl.model.transmit.resp.UserMineCourseResp
import com.brivelix.user.impl.model.transmit.resp.UserMineLiveBookResp
import com.brivelix.user.impl.model.transmit.resp.UserMineOrderCountResp
import com.brivelix.user.impl.model.transmit.resp.UserMinePagerResp
import com.brivelix.user.impl.model.transmit.resp.UserMineProfileResp
import com.brivelix.user.impl.model.transmit.resp.UserMineStoreInfoResp
import com.brivelix.user.impl.model.transmit.resp.UserMineStoreListResp
import com.brivelix.user.impl.model.transmit.resp.UserMineTenantInfoResp
import com.brivelix.user.impl.model.transmit.resp.UserMineVideoResp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.HttpException

/**
 * Every collaborator has a default, so the repository can be built with no arguments. The IoT
 * capability is passed as a function, and loadSmartDevices calls it on each load instead of
 * holding one instance from construction.
 */
internal class UserMineRemoteRepository(
    private val remoteDataSource: UserMineRemoteDataSource = UserMineRemoteDataSource(),
    private val profileLocalDataSource: UserMineProfileLocalDataSource = UserMineProfileLocalDataSource(),
    private val storeLocalDataSource: UserMineStoreLocalDataSource = UserMineStoreLocalDataSource(),
    private val tenantUserLocalDataSource: UserMineTenantUserLocalDataSource = UserMineTenantUserLocalDataSource(),
    private val iotDeviceCapabilityProvider: () -> IotDeviceCapability? = ::resolveIotDeviceCapability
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
        private const val MINE_TENANT_ORDER_ERROR_MESSAGE = "当前品牌用户信息获取失败，请稍后重试"
        /**
         * Each thread gets its own SimpleDateFormat from the ThreadLocal, because a
         * SimpleDateFormat instance keeps mutable state while formatting. Both formatters produce
         * minute-precision text in the China locale.
         */
        private val REGISTER_TIME_FORMATTER = ThreadLocal.withInitial(::createRegisterTimeFormatter)
        private val WATCH_HISTORY_DATE_TIME_FORMATTER =
            ThreadLocal.withInitial(::createWatchHistoryDateTimeFormatter)
        /**
         * The status value sent when canceling reservations. It is the string form of the CANCELED
         * status's numeric code.
         */
        private val CANCEL_STATUS = UserMineLiveBookStatus.CANCELED.code.toString()

        private fun createRegisterTimeFormatter() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

        private fun createWatchHistoryDateTimeFormatter() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

        /**
         * Looked up through Aster each time the provider is invoked. A null result makes
         * loadSmartDevices return the hidden, empty device floor.
         */
        private fun resolveIotDeviceCapability(): IotDeviceCapability? {
            return Aster.resolve<IotDeviceCapability>(IotDeviceCapability::class.java)
        }
    }

    /**
     * The standard load. The profile goes through the FORCE_REMOTE policy, and no scanned tenant
     * detail is used.
     */
    override suspend fun loadOverview(refresh: Boolean): UserMineOverview {
        return loadOverview(
            refresh = refresh,
            profileLoadPolicy = UserInfoManager.LoadPolicy.FORCE_REMOTE,
            trustedTenantDetail = null
        )
    }

    /**
     * Same overview as loadOverview, but the profile is loaded with the ADOPT_UNCLAIMED_REMOTE
     * policy.
     */
    suspend fun loadOverviewForPreload(refresh: Boolean): UserMineOverview {
        return loadOverview(
            refresh = refresh,
            profileLoadPolicy = UserInfoManager.LoadPolicy.ADOPT_UNCLAIMED_REMOTE,
            trustedTenantDetail = null
        )
    }

    /**
     * Loads the profile with the USE_TRUSTED_SNAPSHOT policy. When a scanned tenant detail is
     * given, it is used in place of the capability's current tenant detail.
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

    /**
     * Gathers the tenant, profile, store, coupon, badge, device and history data
     * that make up the mine overview, one step after another.
     */
    private suspend fun loadOverview(
        refresh: Boolean,
        profileLoadPolicy: UserInfoManager.LoadPolicy,
        trustedTenantDetail: UserMineScannedTenantDetail?,
    ): UserMineOverview {
        // Resolved once and reused for every tenant read below, so all steps talk to the same
        // capability instance.
        val capability = tenantCapability()
        // The refresh runs before currentTenant is read, so the overview, detail and tenant user
        // below are all taken after it. A failed refresh is logged and does not stop the load.
        if (refresh) {
            refreshTenant(capability)
        }
        // A null result here also means no managed profile reaches resolveTenantLiveRoomUserId
        // below.
        val managedProfile = loadManagedProfileResponse(profileLoadPolicy)
        // When the managed load yields nothing, the profile cache is read. Reading the cache also
        // republishes the cached user to UserInfoManager.
        val profile = managedProfile ?: loadCachedProfileResponse()
        val tenantOverview = currentTenant(capability)
        // A trusted scanned detail takes priority. The capability's detail is requested only when
        // none is given or when its conversion yields null.
        val detail = trustedTenantDetail?.toCurrentTenantDetail(tenantOverview)
            ?: currentTenantDetail(capability)
        // A tenant user fetched here is also written to the tenant-user cache. If the fetch fails,
        // the cached copy for the same tenant id is used in the next line.
        val loadedTenantUserInfo = loadTenantUserInfo(tenantOverview)
        val tenantUserInfo = loadedTenantUserInfo
            ?: restoreCachedTenantUserInfo(tenantOverview)
        // Only a freshly loaded tenant user id counts here, not a restored one
        val tenantUserLiveRoomId = resolveTenantLiveRoomUserId(
            loadedTenantUserInfo?.id,
            managedProfile?.tenantUserInfo,
            tenantOverview?.readTenantId(),
        )
        // Store-service visibility is computed from the tenant user when one exists, and otherwise
        // from the account profile.
        val fansTenantUserInfo = tenantUserInfo ?: profile
        // The store lookup needs a tenant id and a positive store id. Without them it returns
        // null, and the live room falls back to tenant and profile fields.
        val currentStoreInfo = loadCurrentStoreInfo(tenantUserInfo, profile, tenantOverview)
        // Coupons and order badges are requested only when a current tenant exists. Without one,
        // the coupon count is null and toLiveRoom uses the welfares fields instead.
        val couponCount = loadCouponCount(tenantOverview != null)
        val profileUi = profile.toProfile()
        // The tenant user, when present, is preferred over the profile for store id, role, member
        // text, coupon fallback and points.
        val liveRoomStateInfo = profile.toLiveRoom(
            tenantUserInfo,
            tenantOverview,
            detail,
            tenantUserLiveRoomId,
            currentStoreInfo,
            couponCount,
        )
        val orderBadges = loadOrderBadges(tenantOverview != null)
        val tenantStoreServiceInfo = fansTenantUserInfo.toStoreService()
        // Passing the store info loaded above keeps the tenant card consistent with the live room,
        // instead of reading the store cache a second time.
        val tenants = buildTenants(tenantOverview, detail, currentStoreInfo)
        // The device and history loads catch their own errors, so a failure in either still yields
        // a full overview with an empty section.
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

    /**
     * Lists tenants for switching. The current tenant comes first, followed by the other
     * authorized tenants. Each card is filled from the tenant-user and store caches; no
     * tenant-user or store request is made here.
     */
    override suspend fun loadTenants(): List<UserMineTenant> {
        val tenantCapability = tenantCapability()
        // With no current tenant nothing can be marked selected, so the list is empty even if
        // authorized tenants exist.
        val currentTenant = currentTenant(tenantCapability) ?: return emptyList()
        val tenantDetail = currentTenantDetail(tenantCapability)
        // A thrown error or a null list from authorizedTenants becomes an empty list rather than
        // an error.
        val authorizedTenants = runCatching {
            tenantCapability?.authorizedTenants()
        }.getOrNull().orEmpty()
        // Without an authorized list, only the current tenant is shown.
        if (authorizedTenants.isEmpty()) {
            return buildTenants(currentTenant, tenantDetail)
        }
        val currentTenantId = currentTenant.readTenantId()
        // Example: authorized [B, A, C] with current A gives [A, B, C]. If A is missing from the
        // list, it is prepended before sorting.
        val sortedTenants = withCurrentTenantFallback(authorizedTenants, currentTenant)
            .sortedForSwitchTenant(currentTenantId)
        return sortedTenants.map { tenant ->
            val selected = tenant.readTenantId() == currentTenantId
            // Each tenant's cached user is keyed by its id. A null id is looked up as an empty
            // string.
            val tenantUserResp = tenantUserLocalDataSource.restoreTenantUser(tenant.readTenantId().orEmpty())
            val cachedStoreInfo = restoreSwitchTenantStoreInfo(tenant, tenantUserResp)
            // Only the selected tenant receives the current tenant detail. The others show their
            // overview name and logo.
            tenant.toTenantItem(
                selected = selected,
                detail = if (selected) tenantDetail else null,
                cachedTenantUser = tenantUserResp,
                cachedStoreInfo = cachedStoreInfo,
            )
        }
    }

    /**
     * Produces at most one item: the current tenant, marked selected. A store info passed in takes
     * precedence over the cached one.
     */
    private suspend fun buildTenants(
        tenantOverview: ITenantOverview?,
        tenantDetail: ITenantDetail?,
        storeInfo: UserMineStoreInfoResp? = null,
    ): List<UserMineTenant> {
        val currentTenant = tenantOverview ?: return emptyList()
        val tenantId = currentTenant.readTenantId().orEmpty()
        val tenantUserResp = tenantUserLocalDataSource.restoreTenantUser(tenantId)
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

    /**
     * Name and logo prefer the tenant detail and fall back to the overview, skipping blank values.
     * The address, manager name and manager avatar come only from the cached tenant user; the
     * address and manager lines show a dash when the value is absent.
     */
    private fun ITenantOverview.toTenantItem(
        selected: Boolean,
        detail: ITenantDetail? = null,
        cachedTenantUser: UserMineProfileResp? = null,
        cachedStoreInfo: UserMineStoreInfoResp? = null,
    ): UserMineTenant {
        return UserMineTenant(
            tenantId = readTenantId().orEmpty(),
            tenantName = detail?.readName()
                .orDefault(readName().orDefault("")),
            logoUrl = detail?.readLogoUrl().orNull()
                ?: readLogoUrl().orNull(),
            storeInfo = buildSwitchTenantStoreInfo(cachedStoreInfo),
            address = buildTenantAddress(cachedTenantUser?.storeAddress),
            managerName = buildManagerName(cachedTenantUser?.storeManagerNickname),
            selected = selected,
            newest = readIsNew() == true,
            managerAvatarUrl = cachedTenantUser?.storeManagerAvatar.orNull(),
        )
    }

    /**
     * Returns null unless the tenant id is non-blank and the cached tenant user has a positive
     * store id, because the store cache is keyed by both.
     */
    private suspend fun restoreSwitchTenantStoreInfo(
        tenantOverview: ITenantOverview,
        tenantUserResp: UserMineProfileResp?,
    ): UserMineStoreInfoResp? {
        val tenantId = tenantOverview.readTenantId()?.takeIf { it.isNotBlank() } ?: return null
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
        // distinctBy keeps the first occurrence of each id, so a prepended current tenant wins.
        // All tenants with a null id collapse into a single entry.
        return candidates.distinctBy { tenant -> tenant.readTenantId() }
    }

    /**
     * compareBy on a Boolean orders false before true, so the current tenant sorts first.
     * sortedWith is stable, so the remaining tenants keep their authorized order.
     */
    private fun List<ITenantOverview>.sortedForSwitchTenant(currentTenantId: String?): List<ITenantOverview> {
        return sortedWith(compareBy { tenant -> tenant.readTenantId() != currentTenantId })
    }



    /**
     * The fresh profile is tried first, then the cached one. A null result still maps to a profile
     * filled with default texts.
     */
    override suspend fun loadProfile() = loadProfileResponse().toProfile()

    /**
     * Resolves the account user id and an optional store id for the tenant order code. It throws
     * BusinessException when there is no current tenant or when no user id can be resolved.
     */
    suspend fun loadTenantOrderCodeIdentity(): TenantOrderCodeIdentity {
        val tenantOverview = currentTenant(tenantCapability())
            ?: throw BusinessException("当前品牌信息获取失败，请稍后重试")
        val tenantUserResp = loadTenantUserInfo(tenantOverview)
        // Ids that are not positive are treated as missing.
        val tenantUserId = tenantUserResp?.id?.takeIf { it > 0L }
        // The fresh profile is only needed when the tenant user carries no usable id
        val freshProfileResp = if (tenantUserId == null) loadFreshProfileResponse() else null
        val accountUserId = resolveTenantLiveRoomUserId(
            tenantUserId,
            freshProfileResp?.tenantUserInfo,
            tenantOverview.readTenantId()
        ) ?: throw BusinessException(MINE_TENANT_ORDER_ERROR_MESSAGE)
        // The store id comes from the fetched tenant user, or else from the overview's numeric
        // store id. Values that are non-positive or cannot be parsed leave it null.
        val storeId = tenantUserResp?.storeId
            ?.takeIf { it > 0L }
            ?: tenantOverview.readStoreId()?.toLongOrNull()?.takeIf { it > 0L }
        return TenantOrderCodeIdentity(accountUserId, storeId)
    }

    /**
     * Rebuilds the overview from cached profile, tenant-user and store data, with empty order
     * badges, a hidden device floor and no history. Returns null when no profile is cached.
     */
    suspend fun restoreCachedOverview(): UserMineOverview? {
        val profileResp = loadCachedProfileResponse() ?: return null
        val capability = tenantCapability()
        val tenantOverview = currentTenant(capability)
        val tenantUserResp = restoreCachedTenantUserInfo(tenantOverview)
        val storeInfoResp = restoreCurrentStoreInfo(tenantUserResp, profileResp, tenantOverview)
        val displayTenantUserResp = tenantUserResp ?: profileResp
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

    /**
     * Returns the current user and adds a store id when the profile lacks a positive one. The
     * cached tenant user's store id is tried first, then a tenant-user fetch. A null or
     * non-positive result leaves the user unchanged.
     */
    override suspend fun loadUserInfo(): UserInfoBean? {
        val profileResp = loadCurrentProfileResponse() ?: return null
        val userInfo = UserInfoManager.toUserInfo(profileResp) ?: return null
        if ((userInfo.storeId ?: 0L) > 0L) {
            return userInfo
        }
        val tenantOverview = currentTenant(tenantCapability()) ?: return userInfo
        val tenantId = tenantOverview.readTenantId()?.trim()?.takeIf { it.isNotEmpty() }
            ?: return userInfo
        val cachedTenantUser = tenantUserLocalDataSource.restoreTenantUser(tenantId)
        val storeId = cachedTenantUser?.storeId
            ?: loadTenantUserInfo(currentTenant(tenantCapability()))?.storeId
        return if (storeId != null && storeId > 0L) {
            userInfo.copy(storeId = storeId)
        } else {
            userInfo
        }
    }

    /**
     * Sends the trimmed code, and a blank code returns null without any request. A non-zero
     * response code, or any thrown error, is logged and yields null.
     */
    override suspend fun refreshUserInfoWithWechatCode(code: String): UserInfoBean? {
        val normalizedCode = code.trim()
        if (normalizedCode.isBlank()) {
            return null
        }
        return runCatching {
            val syncResponse = remoteDataSource.syncWechatInfo(normalizedCode)
            if (syncResponse.code != 0) {
                Quill.w("UserMineRepository") { syncResponse.message ?: "Refresh mine profile failed." }
                return@runCatching null
            }
            val syncedProfile = syncResponse.data
            if (syncedProfile != null) {
                // A profile in the sync response replaces the cached one and is published to
                // UserInfoManager before it is converted.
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
     * A non-zero bind response throws IllegalStateException from requireSuccessDataOrThrow. On
     * success, the returned user comes from a FORCE_REMOTE profile load.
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
     * Clears the stored profile first, then UserInfoManager's state.
     */
    override suspend fun clearUserInfoCache() {
        profileLocalDataSource.clearProfile()
        UserInfoManager.clear()
    }

    /**
     * A non-zero code throws BusinessException with the server message. A success without data
     * throws IllegalStateException. Otherwise the asset data is aggregated.
     */
    override suspend fun loadLogoffAssetInfo(): UserMineLogoffAssetInfo {
        val response = remoteDataSource.getLogoffAssets()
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

    /**
     * Returns null when the forced remote load yields no profile.
     */
    private suspend fun refreshCurrentUserInfo(): UserInfoBean? {
        return loadFreshProfileResponse()?.let { profile ->
            UserInfoManager.toUserInfo(profile)
        }
    }


    /**
     * Returns normally on code 0. Otherwise it logs and throws BusinessException carrying the
     * server message, which may be null.
     */
    suspend fun logoffAccount(mobile: String?, code: String?) {
        val request = remoteDataSource.logoff(mobile, code)
        if (request.code == 0) {
            return
        }
        // Writers are selected first, so the message is built only when a WARN writer exists. If
        // building it throws, that failure is published in place of the message.
        val level = QuillLevel.WARN
        val writers = Quill.selectWriters(level, "UserMineRepository")
        if (writers.isNotEmpty()) {
            val message = try {
                request.message ?: "Logoff account failed."
            } catch (failure: Throwable) {
                Quill.publish(
                    writers, level, "UserMineRepository",
                    Quill.preserveOriginalThrowable(failure, null),
                    Quill.messageSupplierFailureMessage(null)
                )
                null
            }
            if (message != null) {
                Quill.publish(writers, level, "UserMineRepository", null, message)
            }
        }
        throw BusinessException(request.message)
    }

    /**
     * Same flow as logoffAccount, applied to the SMS code request.
     */
    suspend fun sendLogoffSmsCode(mobile: String) {
        val request = remoteDataSource.sendLogoffSmsCode(mobile)
        if (request.code == 0) {
            return
        }
        val level = QuillLevel.WARN
        val writers = Quill.selectWriters(level, "UserMineRepository")
        if (writers.isNotEmpty()) {
            val message = try {
                request.message ?: "Send logoff sms code failed."
            } catch (failure: Throwable) {
                Quill.publish(
                    writers, level, "UserMineRepository",
                    Quill.preserveOriginalThrowable(failure, null),
                    Quill.messageSupplierFailureMessage(null)
                )
                null
            }
            if (message != null) {
                Quill.publish(writers, level, "UserMineRepository", null, message)
            }
        }
        throw BusinessException(request.message)
    }

    // Falls back to the cached profile when the remote load yields nothing.
    private suspend fun loadProfileResponse(): UserMineProfileResp? {
        return loadFreshProfileResponse() ?: loadCachedProfileResponse()
    }

    private suspend fun loadFreshProfileResponse(): UserMineProfileResp? {
        return loadManagedProfileResponse(UserInfoManager.LoadPolicy.FORCE_REMOTE)
    }

    /**
     * Prefers the trusted snapshot policy and falls back to the profile cache.
     */
    private suspend fun loadCurrentProfileResponse(): UserMineProfileResp? {
        return loadManagedProfileResponse(UserInfoManager.LoadPolicy.USE_TRUSTED_SNAPSHOT)
            ?: loadCachedProfileResponse()
    }

    /**
     * Delegates to UserInfoManager and passes five things: the request context computed now, a
     * reference that recomputes it, the load policy, a fetch lambda, and the profile cache's save
     * function.
     */
    private suspend fun loadManagedProfileResponse(
        loadPolicy: UserInfoManager.LoadPolicy
    ): UserMineProfileResp? {
        return UserInfoManager.loadProfile(
            currentUserInfoRequestContext(),
            this::currentUserInfoRequestContext,
            loadPolicy,
            {
                // Inside the fetch, a non-zero code gives null. Any thrown error is logged at WARN
                // with its HTTP summary and also becomes null.
                runCatching {
                    val request = remoteDataSource.getUserInfo()
                    request.successDataOrNull()
                }.onFailure { thrown ->
                    val level = QuillLevel.WARN
                    val writers = Quill.selectWriters(level, "UserMineRepository")
                    if (writers.isNotEmpty()) {
                        val message = try {
                            "Load mine profile failed. ${thrown.httpSummary()}"
                        } catch (failure: Throwable) {
                            Quill.publish(
                                writers, level, "UserMineRepository",
                                Quill.preserveOriginalThrowable(failure, thrown),
                                Quill.messageSupplierFailureMessage(thrown)
                            )
                            null
                        }
                        if (message != null) {
                            Quill.publish(writers, level, "UserMineRepository", thrown, message)
                        }
                    }
                }.getOrNull()
            },
            profileLocalDataSource::saveProfile
        )
    }

    /**
     * Returns null without a request when there is no tenant or its id is blank. A successful
     * response is saved to the tenant-user cache under that id; failures are logged and return
     * null.
     */
    private suspend fun loadTenantUserInfo(
        tenantOverview: ITenantOverview?
    ): UserMineProfileResp? {
        if (tenantOverview == null) {
            return null
        }
        val tenantId = tenantOverview.readTenantId()
        if (tenantId.isNullOrBlank()) {
            return null
        }
        return runCatching {
            val request = remoteDataSource.tenantUserInfo()
            request.successDataOrNull()?.also { tenantUserInfo ->
                tenantUserLocalDataSource.saveTenantUser(tenantId, tenantUserInfo)
            }
        }.onFailure { thrown ->
            val level = QuillLevel.WARN
            val writers = Quill.selectWriters(level, "UserMineRepository")
            if (writers.isNotEmpty()) {
                val message = try {
                    "Load mine tenant user info failed. ${thrown.httpSummary()}"
                } catch (failure: Throwable) {
                    Quill.publish(
                        writers, level, "UserMineRepository",
                        Quill.preserveOriginalThrowable(failure, thrown),
                        Quill.messageSupplierFailureMessage(thrown)
                    )
                    null
                }
                if (message != null) {
                    Quill.publish(writers, level, "UserMineRepository", thrown, message)
                }
            }
        }.getOrNull()
    }


    /**
     * Cache-only counterpart of loadTenantUserInfo, with the same blank-id rule.
     */
    private suspend fun restoreCachedTenantUserInfo(
        tenantOverview: ITenantOverview?
    ): UserMineProfileResp? {
        return tenantOverview?.readTenantId()
            ?.takeIf { it.isNotBlank() }
            ?.let { tenantId -> tenantUserLocalDataSource.restoreTenantUser(tenantId) }
    }

    /**
     * Reading the cached profile also publishes it to UserInfoManager as a cached user.
     */
    private suspend fun loadCachedProfileResponse(): UserMineProfileResp? {
        return profileLocalDataSource.restoreProfile()?.also { profile ->
            UserInfoManager.publishCached(UserInfoManager.toUserInfo(profile))
        }
    }

    /**
     * UserInfoManager is invalidated, then given the new user, and only then is the profile
     * written to local storage.
     */
    private suspend fun saveProfileCache(profile: UserMineProfileResp) {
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
        // With no tenant id or no positive store id, no lookup happens at all, not even in the
        // cache.
        val storeKey = storeInfoKey(tenantUserResp, profileResp, tenantOverview)
            ?: return null
        // The cache is read before the request so its value is ready as the fallback.
        val cached = restoreStoreInfo(storeKey)
        // A success with null data falls back to the cached copy, just as a non-zero code or a
        // thrown error does.
        return runCatching {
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
     * Cache-only variant, used by restoreCachedOverview.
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
        // A blank tenant id counts as missing, because the store cache is keyed by tenant id.
        val tenantId = tenantOverview?.readTenantId().orNull() ?: return null
        val storeId = tenantUserResp?.storeId?.takeIf { it > 0L }
            ?: tenantOverview?.readStoreId()?.toLongOrNull()?.takeIf { it > 0L }
            ?: profileResp?.storeId?.takeIf { it > 0L }
            ?: return null
        return StoreInfoKey(tenantId = tenantId, storeId = storeId)
    }

    /**
     * Fetches the first three items of the combined history, and any failure gives an empty list.
     * Items with blank titles are dropped, and in this preview video articles are given the
     * article badge.
     */
    override suspend fun loadWatchHistory(): List<UserMineContent> {
        return runCatching {
            val response = remoteDataSource.allBrowsingHistory(pageNo = 1, pageSize = 3)
            val data = response.successDataOrNull()
            val rawItems = data?.list ?: emptyList()
            Quill.info("UserMineRepository") {
                "Load mine watch history preview success. size=${rawItems.size}"
            }
            rawItems.forEachIndexed { index, item ->
                logWatchHistoryRawItem(index, item)
            }
            rawItems
                .mapNotNull { item -> toWatchHistoryContent(item) }
                .map { content -> content.toWatchHistoryPreviewContent() }
        }.onFailure { throwable ->
            Quill.warn("UserMineRepository", throwable) {
                "Load mine watch history failed."
            }
        }.getOrElse { emptyList() }
    }

    override suspend fun loadWatchHistoryPage(
        type: UserMineContentTargetType?,
        page: Int,
        pageSize: Int,
    ): UserMineContentPage {
        return runCatching<UserMineContentPage> {
            // Example: page 0 with pageSize -5 becomes page 1 with pageSize 1. Any error below
            // yields an empty page with hasMore false.
            val safePage = page.coerceAtLeast(1)
            val safePageSize = pageSize.coerceAtLeast(1)
            // A null type means all content types.
            when (type) {
                null -> loadAllWatchHistoryPage(safePage, safePageSize)
                UserMineContentTargetType.COURSE -> loadCourseWatchHistoryPage(safePage, safePageSize)
                UserMineContentTargetType.ARTICLE -> loadArticleWatchHistoryPage(safePage, safePageSize)
                UserMineContentTargetType.VIDEO -> loadVideoWatchHistoryPage(safePage, safePageSize)
            }
        }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.WARN, "UserMineRepository")
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, "UserMineRepository", throwable, "Load mine watch history page failed.")
            }
        }.getOrElse {
            UserMineContentPage(
                items = emptyList(),
                hasMore = false,
            )
        }
    }

    override suspend fun loadSmartDevices(): UserMineSmartDeviceFloor {
        // A null capability skips the call and returns the hidden, empty floor.
        val capability = iotDeviceCapabilityProvider() ?: return emptySmartDeviceFloor()
        return runCatching {
            capability.loadMyDevicesFloor().toSmartDeviceFloor()
        }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.WARN, "UserMineRepository")
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, "UserMineRepository", throwable, "Load mine smart devices failed.")
            }
        }.getOrDefault(emptySmartDeviceFloor())
    }

    /**
     * Requested only when a tenant exists. Any failure yields EMPTY.
     */
    private suspend fun loadOrderBadges(bound: Boolean): UserMineOrderBadges {
        if (!bound) {
            return UserMineOrderBadges.EMPTY
        }
        return runCatching {
            remoteDataSource.userOrderCount().successDataOrNull().toOrderBadges()
        }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.WARN, "UserMineRepository")
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, "UserMineRepository", throwable, "Load mine order badges failed.")
            }
        }.getOrDefault(UserMineOrderBadges.EMPTY)
    }

    /**
     * A null response maps to four zero counts.
     */
    private fun UserMineOrderCountResp?.toOrderBadges(): UserMineOrderBadges {
        return UserMineOrderBadges(
            normalizeBadgeCount(this?.waitShipmentCount),
            normalizeBadgeCount(this?.stockCount),
            normalizeBadgeCount(this?.deliveryingCount),
            normalizeBadgeCount(this?.waitDeliveryCount),
        )
    }

    /**
     * Null and negative counts become 0; for example, -2 shows as 0.
     */
    private fun normalizeBadgeCount(count: Int?): Int {
        return (count ?: 0).coerceAtLeast(0)
    }

    /**
     * A hidden or empty floor keeps its title but drops its devices. A blank title falls back to
     * the default title.
     */
    private fun IotDeviceCapability.MyDevicesFloor.toSmartDeviceFloor(): UserMineSmartDeviceFloor {
        val floorTitle = title.orDefault(defaultValue = "智能设备")
        return if (!visible || items.isEmpty()) {
            UserMineSmartDeviceFloor(visible = false, title = floorTitle, devices = emptyList())
        } else {
            val mappedItems = items.map { item -> item.toSmartDevice() }
            UserMineSmartDeviceFloor(
                visible = mappedItems.isNotEmpty(),
                title = floorTitle,
                devices = mappedItems,
            )
        }
    }

    /**
     * A blank display name or coming-soon text falls back to a default. Every other field passes
     * through unchanged.
     */
    private fun IotDeviceCapability.MyDevicesFloorItem.toSmartDevice(): UserMineSmartDevice {
        return UserMineSmartDevice(
            productId = productId,
            deviceType = deviceType,
            displayName = displayName.orDefault(defaultValue = "智能体脂秤"),
            iconUrl = iconUrl,
            comingSoon = comingSoon,
            comingSoonText = comingSoonText.orDefault(defaultValue = "敬请期待"),
            clickToast = clickToast,
            clickable = clickable,
            bindingState = bindingState,
            bound = bound,
        )
    }

    private fun emptySmartDeviceFloor(): UserMineSmartDeviceFloor {
        return UserMineSmartDeviceFloor(
            visible = false,
            title = "智能设备",
            devices = emptyList(),
        )
    }

    /**
     * Each type reads one favorites page from its own endpoint. Items with non-positive ids or
     * blank titles are dropped, and any failure returns an empty list.
     */
    override suspend fun loadFavorites(type: UserMineContentTargetType): List<UserMineContent> {
        return runCatching {
            when (type) {
                UserMineContentTargetType.COURSE -> remoteDataSource.courseFavoritePage()
                    .successDataOrNull()
                    ?.list
                    .orEmpty()
                    .mapNotNull { toFavoriteCourseContent(it) }

                UserMineContentTargetType.ARTICLE -> remoteDataSource.articleFavoritePage()
                    .successDataOrNull()
                    ?.list
                    .orEmpty()
                    .mapNotNull { toFavoriteArticleContent(it) }

                UserMineContentTargetType.VIDEO -> remoteDataSource.videoFavoritePage()
                    .successDataOrNull()
                    ?.list
                    .orEmpty()
                    .mapNotNull { toFavoriteVideoContent(it) }
            }
        }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.WARN, "UserMineRepository")
            if (writers.isNotEmpty()) {
                Quill.publish(
                    writers,
                    QuillLevel.WARN,
                    "UserMineRepository",
                    throwable,
                    "Load mine favorites failed."
                )
            }
        }.getOrDefault(emptyList())
    }

    /**
     * A non-zero code throws IllegalStateException, and a success without data gives an empty
     * page.
     */
    override suspend fun loadReservations(
        status: UserMineLiveBookStatus,
        page: Int,
        pageSize: Int
    ): UserMineLiveBookPage {
        return remoteDataSource.liveBookPage(page, pageSize, status.code)
            .requireSuccessDataOrThrow("Load mine reservations failed.")
            ?.let { response ->
                val items = response.list.orEmpty().map { it.toLiveBook() }
                val total = response.total
                UserMineLiveBookPage(
                    items = items,
                    hasMore = total?.let { page * pageSize < it } ?: (items.size >= pageSize)
                )
            }
            ?: UserMineLiveBookPage(items = emptyList(), hasMore = false)
    }

    /**
     * Sends the id as a string along with the canceled status.
     */
    override suspend fun cancelReservation(userLiveBookId: Long): Boolean {
        return updateReservationStatus(userLiveBookId.toString())
    }

    /**
     * Sends a null id along with the canceled status.
     */
    override suspend fun cancelAllReservations(): Boolean {
        return updateReservationStatus(null)
    }

    /**
     * The raw response is returned without checking its code.
     */
    suspend fun authorizeTenant(tenantId: String, storeId: String): ApiResponse<Any?> {
        return remoteDataSource.authorizeTenant(tenantId = tenantId, storeId = storeId)
    }

    /**
     * Non-zero codes throw. An empty list returns the code unchanged.
     */
    suspend fun loadScannedTenantInfo(
        qrCode: UserMineTenantQrCode
    ): UserMineTenantQrCode {
        val list = remoteDataSource
            .scannedTenantInfo(tenantId = qrCode.tenantId)
            .requireSuccessDataOrThrow("Load scanned tenant info failed.")
            .orEmpty()
        val matchedTenant = list.firstOrNull { tenant ->
            tenant.matchesTenantId(qrCode.tenantId)
        }
        // Falls back to the first tenant, but only a matched tenant yields scan details.
        val targetTenant = matchedTenant ?: list.firstOrNull()
            ?: return qrCode
        // Non-blank server values replace the code's gateway, name and logo. tenantType is copied
        // even when null, and a blank company name becomes null.
        return qrCode.copy(
            gatewayUrl = targetTenant.gatewayUrl.orDefault(qrCode.gatewayUrl),
            tenantName = targetTenant.tenantName.orDefault(qrCode.tenantName),
            tenantLogo = targetTenant.tenantLogo.orNull() ?: qrCode.tenantLogo,
            tenantType = targetTenant.tenantType,
            tenantCompanyName = targetTenant.tenantCompanyName.orNull(),
            tenantDetail = matchedTenant?.toScannedTenantDetail(qrCode.tenantId)
        )
    }

    /**
     * On code 0 UserInfoManager is invalidated. The response is returned whatever its code.
     */
    suspend fun bindStore(storeId: String): ApiResponse<Any?> {
        val response = remoteDataSource.bindStore(storeId)
        if (response.code == 0) {
            UserInfoManager.invalidate()
        }
        return response
    }

    /**
     * Non-zero codes throw IllegalStateException. Results without an id or with a blank name are
     * dropped.
     */
    override suspend fun searchStores(
        keyword: String,
        page: Int,
        pageSize: Int
    ): List<UserMineStoreSearchItem> {
        return remoteDataSource.storeList(keyword, page, pageSize)
            .requireSuccessDataOrThrow(defaultMessage = "Search mine store failed.")
            ?.list
            .orEmpty()
            .mapNotNull { it.toStoreSearchItem() }
    }

    /**
     * Returns the server's value when present, and true when a successful response carries no
     * data.
     */
    private suspend fun updateReservationStatus(
        liveBookId: String?
    ): Boolean {
        return remoteDataSource.updateLiveBookStatus(
            userLiveBookId = liveBookId,
            status = CANCEL_STATUS
        ).requireSuccessDataOrThrow(
            defaultMessage = "Update mine reservation status failed."
        ) ?: true
    }

    /**
     * A blank name or start time becomes an empty string, and a blank cover becomes null. The
     * status code is parsed by UserMineLiveBookStatus.parse.
     */
    private fun UserMineLiveBookResp.toLiveBook(): UserMineLiveBook {
        return UserMineLiveBook(
            id = id,
            liveName = liveName.orDefault(""),
            coverUrl = liveCoverImage.orNull(),
            liveStartTime = liveStartTime.orDefault(""),
            status = UserMineLiveBookStatus.parse(status)
        )
    }

    /**
     * A resolution error becomes null, which the tenant helpers below turn into null results or
     * no-ops.
     */
    private fun tenantCapability(): TenantCapability? {
        return runCatching { Aster.resolve(TenantCapability::class.java) }.getOrNull()
    }

    /**
     * Null when there is no center user id or when the trimmed current tenant id is empty.
     */
    fun currentUserInfoRequestContext(): UserInfoManager.RequestContext? {
        val userId = runCatching {
            Aster.resolve(AuthCapability::class.java)?.currentCenterUserId()
        }.getOrNull() ?: return null
        val tenantId = currentTenant(tenantCapability())
            ?.readTenantId()
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: return null

        return UserInfoManager.RequestContext(
            centerUserId = userId,
            tenantId = tenantId
        )
    }

    /**
     * Passes the current context, which may be null, to UserInfoManager.
     */
    fun invalidateUserInfoForTenantChange() {
        UserInfoManager.invalidateForContextChange(currentUserInfoRequestContext())
    }

    private suspend fun refreshTenant(tenantCapability: TenantCapability?) {
        runCatching { tenantCapability?.refresh() }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.WARN, "UserMineRepository")
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, "UserMineRepository", throwable, "Refresh mine tenant failed.")
            }
        }
    }

    /**
     * Returns null for a missing capability or a thrown error.
     */
    private fun currentTenant(tenantCapability: TenantCapability?): ITenantOverview? {
        return runCatching { tenantCapability?.currentTenant() }.getOrNull()
    }

    /**
     * Same null rules as currentTenant.
     */
    private suspend fun currentTenantDetail(tenantCapability: TenantCapability?): ITenantDetail? {
        return runCatching { tenantCapability?.currentTenantDetail() }.getOrNull()
    }

    /**
     * Display name order is nickname, then masked mobile, then the default name. The avatar text
     * is the first character of the display name. WeChat counts as bound when the union id is
     * non-blank.
     */
    private fun UserMineProfileResp?.toProfile(): UserMineProfile {
        val displayName = this?.nickname.orNull()
            ?: this?.mobile?.maskMobile().orNull()
            ?: "邻里同行用户"
        return UserMineProfile(
            userId = this?.id,
            avatarUrl = this?.avatar.orNull(),
            avatarText = displayName.firstOrNull()?.toString().orDefault("邻"),
            nickname = displayName,
            mobileRawText = this?.mobile.orDefault("---"),
            wechatBound = !this?.brivelixUnionId.isNullOrBlank(),
            mobileText = this?.mobile?.maskMobile().orDefault("---"),
            appIdText = "ID：${this?.id?.toString().orDefault("---")}",
            registerTimeText = (this?.registerTime ?: this?.createTime).toRegisterTimeText()
        )
    }

    private fun String?.toRegisterTimeText(): String {
        val source = this?.trim().orNull() ?: return ""
        val timestamp = source.toLongOrNull()
        if (timestamp != null) {
            // Numeric values below 10^11 are treated as seconds, larger ones as milliseconds.
            val millis = if (timestamp < 100_000_000_000L) timestamp * 1000 else timestamp
            return REGISTER_TIME_FORMATTER.get()?.format(Date(millis)) ?: ""
        }
        // Otherwise only date-time strings with dashes at indices 4 and 7 are accepted. A T
        // separator becomes a space and the text is cut to 16 characters, giving the yyyy-MM-dd
        // HH:mm form. Anything shorter or differently shaped gives an empty string.
        return if (source.length >= 16 && source[4] == '-' && source[7] == '-') {
            source.replace('T', ' ').take(16)
        } else {
            ""
        }
    }


    /**
     * Builds the live-room card from the tenant user, preferred over the account profile, plus
     * tenant and store data. The card is marked bound whenever a current tenant exists.
     */
    private fun UserMineProfileResp?.toLiveRoom(
        tenantUserResp: UserMineProfileResp?,
        tenantOverview: ITenantOverview?,
        tenantDetail: ITenantDetail?,
        liveUserId: Long?,
        storeInfo: UserMineStoreInfoResp?,
        couponCount: Int? = null
    ): UserMineLiveRoom {
        val profile = tenantUserResp ?: this
        val liveTitle = tenantOverview?.readName().orDefault("我的直播间")
        // Tenant profile store id first, then the overview's store id, then the user's own store id.
        val storeId = profile
            ?.storeId
            ?.takeIf { it > 0L }
            ?.toString()
            ?: tenantOverview
                ?.readStoreId()
                ?.toLongOrNull()
                ?.takeIf { it > 0L }
                ?.toString()
            ?: this
                ?.storeId
                ?.takeIf { it > 0L }
                ?.toString()
            ?: "---"
        // The store name comes from the store info, or else from the tenant name or the default
        // title.
        val storeName = storeInfo?.name.orNull()
            ?: liveTitle

        // The ID shown beside the store name prefers the fetched store's positive id, then the
        // derived store id.
        val storeIdText = storeInfo
            ?.id
            ?.takeIf { it > 0L }
            ?.toString()
            ?: storeId

        val attached = tenantOverview != null
        // Logo order is store logo, overview logo, then detail logo. The result is null when all
        // are blank.
        val avatarUrl = storeInfo?.logo.orNull()
            ?: tenantOverview?.readLogoUrl().orNull()
            ?: tenantDetail?.readLogoUrl().orNull()
        val storeInfoText = buildStoreInfo(storeName, storeIdText)
        // The placeholder id is not passed on as a store id.
        val liveStoreId = storeId.takeIf { it != "---" }

        // The address is built from the store's detail address, then the overview's store address,
        // then the tenant company name.
        val address = buildAddress(tenantDetail, storeInfo, tenantOverview?.readStoreAddress())

        // The hotline comes only from the tenant detail. The store phone comes from the store
        // info, then the tenant user, then the profile, and ends as an empty string.
        val hotline = tenantDetail?.readHotline().orEmpty()
        val customerServicePhone = storeInfo?.customerServicePhone.orNull()
            ?: profile?.customerServicePhone.orNull()
            ?: this?.customerServicePhone.orNull()
            .orEmpty()
        val uidText = "UID: ${liveUserId?.toString().orDefault("---")}"
        val role = profile?.userType.toRoleText()
        val memberDisplayName = profile?.memberDisplayName.orDefault("")
        // Example: a server coupon count of 3 wins. Without one, welfares is read from the tenant
        // user, then the profile, and otherwise 0 is shown.
        val couponCountText = (couponCount ?: profile?.welfares ?: this?.welfares ?: 0).toString()

        // Points come only from the tenant user. With no tenant user, the text is 0.
        val integralText = tenantUserResp.toLiveRoomIntegralText()

        return UserMineLiveRoom(
            bound = attached,
            name = liveTitle,
            logoUrl = avatarUrl,
            userId = liveUserId,
            storeInfo = storeInfoText,
            storeId = liveStoreId,
            address = address,
            customerServicePhone = hotline,
            storeCustomerServicePhone = customerServicePhone,
            uidText = uidText,
            roleText = role,
            memberText = memberDisplayName,
            couponText = couponCountText,
            integralText = integralText
        )
    }

    /**
     * A non-zero points value wins. Zero or null falls through to point, so points 0 with point 12
     * gives 12.
     */
    private fun UserMineProfileResp?.toLiveRoomIntegralText(): String {
        val tenantPoints = this?.points ?: 0
        if (tenantPoints != 0) {
            return tenantPoints.toString()
        }

        val tenantPoint = this?.point ?: 0

        return tenantPoint.toString()
    }

    /**
     * Requested only when a tenant exists. Non-zero codes and errors give null.
     */
    private suspend fun loadCouponCount(
        bound: Boolean,
    ): Int? {
        if (!bound) {
            return null
        }
        return runCatching {
            remoteDataSource.userCouponCount().successDataOrNull()
        }.onFailure { error ->
            val writers = Quill.selectWriters(QuillLevel.WARN, "UserMineRepository")
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, "UserMineRepository", error, "Load mine coupon count failed.")
            }
        }.getOrNull()
    }

    /**
     * Stores without an id or with a blank name are dropped. A blank manager name falls back to
     * the placeholder.
     */
    private fun UserMineStoreListResp.toStoreSearchItem(): UserMineStoreSearchItem? {
        val storeId = id ?: return null
        val storeName = name.orNull() ?: return null
        return UserMineStoreSearchItem(
            id = storeId,
            name = storeName,
            managerName = managerNickname.orDefault("---"),
            distanceMeters = distance
        )
    }

    /**
     * The section is visible when userType is 1, 2 or 3, or when any of the three ids is positive.
     * The three manager entries each follow only their own id. Example: userType 2 with all ids 0
     * shows the section but none of the three manager entries.
     */
    private fun UserMineProfileResp?.toStoreService(): UserMineStoreService {
        val hasPermission = this?.userType.hasStoreManagePermission()
        val hasBdc = (this?.companyId ?: 0L) > 0L
        val hasBd = (this?.bossId ?: 0L) > 0L
        val hasStoreOwner = (this?.supervisorId ?: 0L) > 0L
        val hasAnyStoreService = hasPermission || hasBdc || hasBd || hasStoreOwner
        return UserMineStoreService(
            visible = hasAnyStoreService,
            storeManagerVisible = hasAnyStoreService,
            productSupplementVisible = hasAnyStoreService,
            branchManagerVisible = hasBdc,
            bossManagerVisible = hasBd,
            supervisorManagerVisible = hasStoreOwner
        )
    }

    private fun toWatchHistoryContent(
        response: UserMineBrowsingHistoryResp,
    ): UserMineContent? {
        // Type 1 reads the course name, 2 the article title and 3 the video title. Any other type
        // has no title.
        val title = when (response.type) {
            1 -> response.course?.name
            2 -> response.article?.title
            3 -> response.video?.title
            else -> null
        }.orNull() ?: run {
            val warnWriters = Quill.selectWriters(QuillLevel.WARN, "UserMineRepository")
            if (warnWriters.isNotEmpty()) {
                val message = try {
                    "Skip mine watch history item because title is empty. " +
                            "type=${response.type}, contentId=${response.contentId}"
                } catch (e: Throwable) {
                    Quill.publish(
                        warnWriters, QuillLevel.WARN, "UserMineRepository",
                        Quill.preserveOriginalThrowable(e, null), Quill.messageSupplierFailureMessage(null)
                    )
                    // This return leaves the whole function, so the item is skipped even when the
                    // warning text cannot be built.
                    return null
                }
                Quill.publish(warnWriters, QuillLevel.WARN, "UserMineRepository", null, message)
            }
            return null
        }

        val thumbUrl = response.coverUrl()
        // The INFO text is built only when an INFO writer exists. A failure while building it is
        // published instead.
        val infoWriters = Quill.selectWriters(QuillLevel.INFO, "UserMineRepository")
        if (infoWriters.isNotEmpty()) {
            try {
                "Map mine watch history item. " +
                        "type=${response.type}, contentId=${response.contentId}, title=$title, coverUrl=$thumbUrl"
            } catch (e: Throwable) {
                Quill.publish(
                    infoWriters, QuillLevel.INFO, "UserMineRepository",
                    Quill.preserveOriginalThrowable(e, null), Quill.messageSupplierFailureMessage(null)
                )
                null
            }?.let { message ->
                Quill.publish(infoWriters, QuillLevel.INFO, "UserMineRepository", null, message)
            }
        }

        // For type 2 the badge depends on the article's secondary type, and a video article gets
        // the video badge. Unknown types get an empty badge.
        return UserMineContent(
            title = title,
            desc = response.watchHistoryDesc().orDefault("最近浏览"),
            badge = when (response.type) {
                1 -> "课程"
                2 -> if (response.article.isVideoArticle()) "视频" else "文章"
                3 -> "视频"
                else -> ""
            },
            coverUrl = thumbUrl,
            target = response.toContentTarget()
        )
    }

    /**
     * No error handling here; loadWatchHistoryPage catches failures. A non-zero code gives no
     * items, and with no total hasMore is false.
     */
    private suspend fun loadAllWatchHistoryPage(
        page: Int,
        pageSize: Int,
    ): UserMineContentPage {
        val pagerResp = remoteDataSource.allBrowsingHistory(
            page,
            pageSize
        ).successDataOrNull()
        val history = pagerResp?.list.orEmpty()
        val infoWriters = Quill.selectWriters(QuillLevel.INFO, "UserMineRepository")
        if (infoWriters.isNotEmpty()) {
            try {
                "Load mine all watch history page success. " +
                        "page=$page, pageSize=$pageSize, size=${history.size}, total=${pagerResp?.total}"
            } catch (e: Throwable) {
                Quill.publish(
                    infoWriters, QuillLevel.INFO, "UserMineRepository",
                    Quill.preserveOriginalThrowable(e, null), Quill.messageSupplierFailureMessage(null)
                )
                null
            }?.let { message ->
                Quill.publish(infoWriters, QuillLevel.INFO, "UserMineRepository", null, message)
            }
        }
        history.forEachIndexed { index, item ->
            logWatchHistoryRawItem(index, item)
        }

        return UserMineContentPage(
            items = history.mapNotNull { item -> toWatchHistoryContent(item) },
            hasMore = pagerResp.hasMore(
                page = page,
                pageSize = pageSize,
                currentSize = history.size
            )
        )
    }


    /**
     * Course history reuses the favorite course mapping, so items show play counts.
     */
    private suspend fun loadCourseWatchHistoryPage(page: Int, pageSize: Int): UserMineContentPage {
        val pageData = remoteDataSource.courseBrowsingHistory(page, pageSize).successDataOrNull()
        val list = pageData?.list ?: emptyList()
        val level = QuillLevel.INFO
        val writers = Quill.selectWriters(level, "UserMineRepository")
        if (writers.isNotEmpty()) {
            run {
                val message = try {
                    "Load mine course watch history page success. page=$page, pageSize=$pageSize, size=${list.size}, total=${pageData?.total}"
                } catch (e: Throwable) {
                    Quill.publish(
                        writers, level, "UserMineRepository",
                        Quill.preserveOriginalThrowable(e, null),
                        Quill.messageSupplierFailureMessage(null)
                    )
                    // return@run skips only the publish; the page is still built.
                    return@run
                }
                Quill.publish(writers, level, "UserMineRepository", null, message)
            }
        }
        return UserMineContentPage(
            items = list.mapNotNull { response -> toFavoriteCourseContent(response) },
            hasMore = pageData.hasMore(page, pageSize, list.size)
        )
    }

    /**
     * Uses the history article mapping, so video articles keep the videoArticle flag and the video
     * badge.
     */
    private suspend fun loadArticleWatchHistoryPage(page: Int, pageSize: Int): UserMineContentPage {
        val pageData = remoteDataSource.articleBrowsingHistory(page, pageSize).successDataOrNull()
        val list = pageData?.list ?: emptyList()
        val level = QuillLevel.INFO
        val writers = Quill.selectWriters(level, "UserMineRepository")
        if (writers.isNotEmpty()) {
            run {
                val message = try {
                    "Load mine article watch history page success. page=$page, pageSize=$pageSize, size=${list.size}, total=${pageData?.total}"
                } catch (e: Throwable) {
                    Quill.publish(
                        writers, level, "UserMineRepository",
                        Quill.preserveOriginalThrowable(e, null),
                        Quill.messageSupplierFailureMessage(null)
                    )
                    return@run
                }
                Quill.publish(writers, level, "UserMineRepository", null, message)
            }
        }
        return UserMineContentPage(
            items = list.mapNotNull { response -> toWatchHistoryArticleContent(response) },
            hasMore = pageData.hasMore(page, pageSize, list.size)
        )
    }

    /**
     * Video history reuses the favorite video mapping.
     */
    private suspend fun loadVideoWatchHistoryPage(page: Int, pageSize: Int): UserMineContentPage {
        val pageData = remoteDataSource.videoBrowsingHistory(page, pageSize).successDataOrNull()
        val list = pageData?.list ?: emptyList()
        val level = QuillLevel.INFO
        val writers = Quill.selectWriters(level, "UserMineRepository")
        if (writers.isNotEmpty()) {
            run {
                val message = try {
                    "Load mine video watch history page success. page=$page, pageSize=$pageSize, size=${list.size}, total=${pageData?.total}"
                } catch (e: Throwable) {
                    Quill.publish(
                        writers, level, "UserMineRepository",
                        Quill.preserveOriginalThrowable(e, null),
                        Quill.messageSupplierFailureMessage(null)
                    )
                    return@run
                }
                Quill.publish(writers, level, "UserMineRepository", null, message)
            }
        }
        return UserMineContentPage(
            items = list.mapNotNull { response -> toFavoriteVideoContent(response) },
            hasMore = pageData.hasMore(page, pageSize, list.size)
        )
    }

    /**
     * Ids must be positive and titles non-blank. The description is the formatted play count.
     */
    private fun toFavoriteCourseContent(response: UserMineCourseResp): UserMineContent? {
        val id = response.id?.takeIf { it.isValidContentId() } ?: return null
        return UserMineContent(
            title = response.name.orNull() ?: return null,
            desc = response.plays.formatViewCount(),
            badge = "\u8bfe\u7a0b",
            coverUrl = response.cover,
            target = UserMineContentTarget(UserMineContentTargetType.COURSE, id)
        )
    }

    /**
     * The article's browse count is widened to Long before formatting.
     */
    private fun toFavoriteArticleContent(response: UserMineArticleResp): UserMineContent? {
        val id = response.id?.takeIf { it.isValidContentId() } ?: return null
        return UserMineContent(
            title = response.title.orNull() ?: return null,
            desc = response.browseCount?.toLong().formatViewCount(),
            badge = "\u6587\u7ae0",
            coverUrl = response.picUrl,
            target = UserMineContentTarget(UserMineContentTargetType.ARTICLE, id)
        )
    }

    /**
     * Unlike the favorite mapping, this one marks video articles in both the badge and the target.
     */
    private fun toWatchHistoryArticleContent(response: UserMineArticleResp): UserMineContent? {
        val id = response.id?.takeIf { it.isValidContentId() } ?: return null
        val title = response.title.orNull() ?: return null
        val video = response.isVideoArticle()
        return UserMineContent(
            title = title,
            desc = response.browseCount?.toLong().formatViewCount(),
            badge = if (video) "\u89c6\u9891" else "\u6587\u7ae0",
            coverUrl = response.picUrl,
            target = UserMineContentTarget(UserMineContentTargetType.ARTICLE, id, video)
        )
    }

    /**
     * viewCount is preferred over browseCount when both are present.
     */
    private fun toFavoriteVideoContent(response: UserMineVideoResp): UserMineContent? {
        val id = response.id?.takeIf { it.isValidContentId() } ?: return null
        return UserMineContent(
            title = response.title.orNull() ?: return null,
            desc = (response.viewCount ?: response.browseCount)?.toLong().formatViewCount(),
            badge = "\u89c6\u9891",
            coverUrl = response.coverUrl,
            target = UserMineContentTarget(UserMineContentTargetType.VIDEO, id)
        )
    }

    private fun UserMineBrowsingHistoryResp.watchHistoryDesc(): String? {
        // The count source depends on type: plays for courses, browseCount for articles, and
        // viewCount then browseCount for videos.
        val viewCount = when (type) {
            1 -> course?.plays
            2 -> article?.browseCount?.toLong()
            3 -> (video?.viewCount ?: video?.browseCount)?.toLong()
            else -> null
        }
        return firstNotBlank(
            viewCount.formatViewCount(),
            browsingTime
                .toBrowseDateTimeText()
                .takeIf { it.isNotBlank() }
                ?.let { "\u4e0a\u6b21\u6d4f\u89c8 $it" }
        )
    }

    /**
     * Logs every raw history field at INFO, but only when an INFO writer exists. A failure while
     * building the text is published instead, and nothing else is logged.
     */
    private fun logWatchHistoryRawItem(index: Int, response: UserMineBrowsingHistoryResp) {
        val level = QuillLevel.INFO
        val writers = Quill.selectWriters(level, "UserMineRepository")
        if (writers.isEmpty()) {
            return
        }
        val message = try {
            "Mine watch history raw item. index=$index, type=${response.type}, contentId=${response.contentId}, " +
                "browsingTime=${response.browsingTime}, hasCourse=${response.course != null}, " +
                "courseId=${response.course?.id}, courseTitle=${response.course?.name}, " +
                "courseCover=${response.course?.cover}, hasArticle=${response.article != null}, " +
                "articleId=${response.article?.id}, articleTitle=${response.article?.title}, " +
                "articlePicUrl=${response.article?.picUrl}, hasVideo=${response.video != null}, " +
                "videoId=${response.video?.id}, videoTitle=${response.video?.title}, " +
                "videoCoverUrl=${response.video?.coverUrl}, resolvedCoverUrl=${response.coverUrl()}"
        } catch (e: Throwable) {
            Quill.publish(
                writers, level, "UserMineRepository",
                Quill.preserveOriginalThrowable(e, null),
                Quill.messageSupplierFailureMessage(null)
            )
            return
        }
        Quill.publish(writers, level, "UserMineRepository", null, message)
    }

    /**
     * Picks the cover field that matches the type. A blank value or an unknown type gives null.
     */
    private fun UserMineBrowsingHistoryResp.coverUrl(): String? {
        return when (type) {
            1 -> course?.cover
            2 -> article?.picUrl
            3 -> video?.coverUrl
            else -> null
        }.orNull()
    }
    /**
     * Key for the store cache; storeLocalDataSource needs both the tenant id and the store id.
     */
    private data class StoreInfoKey(
            val tenantId: String,
            val storeId: Long
    )

    /**
     * storeId is null when neither the tenant user nor the overview has a positive one.
     */
    data class TenantOrderCodeIdentity(
            val userId: Long,
            val storeId: Long?
    )

    private fun UserMineBrowsingHistoryResp.toContentTarget(): UserMineContentTarget? {
        val contentType = type
        val targetType = when (contentType) {
            1 -> UserMineContentTargetType.COURSE
            2 -> UserMineContentTargetType.ARTICLE
            3 -> UserMineContentTargetType.VIDEO
            else -> return null
        }
        /**
         * The top-level contentId is used before the nested item's id and must be positive.
         * Example: type 2 with contentId null and article id 45 targets article 45.
         */
        val targetId = when (contentType) {
            1 -> contentId ?: course?.id
            2 -> contentId ?: article?.id
            3 -> contentId ?: video?.id
            else -> null
        } ?.takeIf { it.isValidContentId() } ?: return null

        /**
         * Only type 2 can be flagged as a video article.
         */
        return UserMineContentTarget(
            type = targetType,
            contentId = targetId,
            videoArticle = contentType == 2 && article.isVideoArticle()
        )
    }

    /**
     * Only video articles change; every other item is returned as it is.
     */
    private fun UserMineContent.toWatchHistoryPreviewContent(): UserMineContent {
        return when {
            target?.type == UserMineContentTargetType.ARTICLE && target.videoArticle -> {
                copy(badge = "文章")
            }
            else -> this
        }
    }

    /**
     * Either secondary type field equal to 2 marks the article as a video. A null article is not a
     * video.
     */
    private fun UserMineArticleResp?.isVideoArticle(): Boolean {
        return this?.typeSecondary == 2 || this?.contentTypeSecondary == 2
    }

    /**
     * Example: page 2, size 10 and total 25 gives 20 < 25, so true. With no total, 10 items on a
     * page of 10 gives true.
     */
    private fun UserMinePagerResp<*>?.hasMore(page: Int, pageSize: Int, currentSize: Int): Boolean {
        return this?.total ?.let { total ->
            page * pageSize < total
        } ?: (currentSize >= pageSize)
    }

    /**
     * Example: name A with a blank id gives "A (ID: ---)".
     */
    private fun buildStoreInfo(name: String, id: String?): String {
        return "$name (ID: ${id.orEmpty().ifBlank { "---" }})"
    }

    /**
     * With no store info the text is empty. A store with a null id shows only its name.
     */
    private fun buildSwitchTenantStoreInfo(storeInfo: UserMineStoreInfoResp?): String {
        val name = storeInfo?.name.orNull().orEmpty()
        val storeId = storeInfo?.id?.let { "（ID：$it）" }.orEmpty()
        return name + storeId
    }

    private fun buildAddress(
            tenantDetail: ITenantDetail?,
            storeInfo: UserMineStoreInfoResp? = null,
            remoteStoreAddress: String? = null
    ): String {
        // The first non-blank store address wins, trimmed. Otherwise the tenant company name is
        // used, or the placeholder.
        val address = firstNotBlank(
            storeInfo?.detailAddress,
            remoteStoreAddress
        ) ?: tenantDetail?.readTenantCompanyName().orDefault("---")

        return "地址: $address"
    }

    private fun buildTenantAddress(storeAddress: String?): String {
        return "地址：${storeAddress ?: "-"}"
    }

    private fun buildManagerName(remoteManagerName: String?): String {
        return "店长微信：${remoteManagerName ?: "-"}"
    }

    /**
     * Codes 1 to 3 map to role names; any other value gives an empty string.
     */
    private fun Int?.toRoleText(): String {
        return when (this) {
            1 -> "店长"
            2 -> "店员"
            3 -> "副店长"
            else -> ""
        }
    }

    /**
     * The same three codes that toRoleText names.
     */
    private fun Int?.hasStoreManagePermission(): Boolean {
        return this == 1 || this == 2 || this == 3
    }

    /**
     * An 11-digit number keeps its first three and last four digits, with indices 3 to 6 masked.
     * Numbers shorter than 7 characters after trimming are returned as given.
     */
    private fun String?.maskMobile(): String? {
        return this ?.trim() ?.takeIf { it.length >= 7 } ?.replaceRange(3, 7, "****") ?: this
    }

    /**
     * Data is ignored whenever the code is not 0.
     */
    private fun <T> ApiResponse<T>.successDataOrNull(): T? {
        return data.takeIf { code == 0 }
    }

    /**
     * A non-zero code is logged at WARN when a writer exists and then throws IllegalStateException
     * with the server message or the default. On code 0 the data is returned, and it may be null.
     */
    private fun <T> ApiResponse<T>.requireSuccessDataOrThrow(defaultMessage: String): T? {
        if (code != 0) {
            val level = QuillLevel.WARN
            val writers = Quill.selectWriters(level, "UserMineRepository")
            if (writers.isNotEmpty()) {
                // A failing message supplier is reported in place of the message.
                try {
                    message ?: defaultMessage
                } catch (e: Throwable) {
                    Quill.publish(
                        writers,
                        level,
                        "UserMineRepository",
                        Quill.preserveOriginalThrowable(e, null),
                        Quill.messageSupplierFailureMessage(null)
                    )
                    null
                } ?.let { Quill.publish(writers, level, "UserMineRepository", null, it) }
            }
            throw IllegalStateException(message ?: defaultMessage)
        }
        return data
    }

    /**
     * Blank counts as missing, so a text of spaces gives the default.
     */
    private fun String?.orDefault(defaultValue: String): String {
        return this ?.takeIf { it.isNotBlank() } ?: defaultValue
    }

    private fun String?.orNull(): String? {
        return takeIf { !it.isNullOrBlank() }
    }

    /**
     * Returns the first non-blank value, trimmed, or null when every value is null or blank.
     */
    private fun firstNotBlank(vararg values: String?): String? {
        return values.firstOrNull { !it.isNullOrBlank() } ?.trim()
    }

    /**
     * Matches on the trimmed tenant id or on the numeric id's text. A blank target never matches.
     */
    private fun UserMineTenantInfoResp.matchesTenantId(targetTenantId: String): Boolean {
        val target = targetTenantId.trim().takeIf { it.isNotBlank() } ?: return false
        return tenantId ?.trim() == target || id ?.toString() == target
    }

    /**
     * The name prefers appClientName whenever it is non-null, even if blank. The hotline is kept
     * only when enabled is exactly true.
     */
    private fun UserMineTenantInfoResp.toScannedTenantDetail(
            targetTenantId: String
    ): UserMineScannedTenantDetail {
        return UserMineScannedTenantDetail(
            tenantId = targetTenantId.trim(),
            name = appClientName ?: tenantName,
            logoUrl = tenantLogo,
            tenantType = tenantType,
            tenantCompanyName = tenantCompanyName,
            hotline = customerServiceHotlineInfo ?.takeIf { it.enabled == true } ?.phone
        )
    }

    /**
     * Example: 12345 gives 1.2345, formatted as 1.23 plus the suffix. 20000 gives 2.00, and
     * removing ".00" leaves 2. Counts below 10,000 are shown as they are.
     */
    private fun Long?.formatViewCount(): String {
        return when {
            this == null || this <= 0L -> "0次观看"
            this < 10_000L -> "${this}次观看"
            else -> {
                String.format("%.2f万次观看", this / 10_000.0).replace(".00", "")
            }
        }
    }

    /**
     * Same parsing rules as toRegisterTimeText, but it uses the watch history formatter.
     */
    private fun String?.toBrowseDateTimeText(): String {
        val rawText = this ?.trim().orNull() ?: return ""
        rawText.toLongOrNull() ?.let { timestamp ->
            // Values below 100_000_000_000 are taken as seconds.
            val milliseconds = if (timestamp < 100_000_000_000L) {
                timestamp * 1000L
            } else {
                timestamp
            }
            return WATCH_HISTORY_DATE_TIME_FORMATTER.get() ?.format(Date(milliseconds)).orEmpty()
        }
        if (
            rawText.length >= 16 &&
            rawText[4] == '-' &&
            rawText[7] == '-'
        ) {
            return rawText
                .replace('T', ' ')
                .take(16)
        }
        return ""
    }

    /**
     * A non-HTTP error yields its message, or empty. An HTTP error yields its status code, request
     * path and error body joined into one line and cut to 500 characters; a body that cannot be
     * read becomes empty.
     */
    private fun Throwable.httpSummary(): String {
        val http = this as? HttpException ?: return message.orEmpty()
        val path = http.response() ?.raw() ?.request ?.url ?.encodedPath.orEmpty()
        val body = runCatching {
            http.response() ?.errorBody() ?.string().orEmpty()
        }.getOrDefault("").lineSequence().joinToString(" ") { it.trim() }.take(500)
        return "code=${http.code()} path=$path body=$body"
    }

    /**
     * Zero and negative ids count as invalid.
     */
    private fun Long.isValidContentId(): Boolean {
        return this > 0L
    }
}
