package com.brivelix.user.impl.repository

import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.tenant.api.model.ITenantDetail
import com.brivelix.tenant.api.model.ITenantOverview
import com.brivelix.user.impl.data.remote.UserMineRemoteDataSource
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.model.domain.UserMineLiveBook
import com.brivelix.user.impl.model.domain.UserMineLiveBookStatus
import com.brivelix.user.impl.model.domain.UserMineProfile
import com.brivelix.user.impl.model.domain.UserMineStoreSearchItem
import com.brivelix.user.impl.model.transmit.resp.UserMineLiveBookResp
import com.brivelix.user.impl.model.transmit.resp.UserMineProfileResp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UserMineRemoteRepository(
    private val remoteDataSource: UserMineRemoteDataSource
) : UserMineRepository {
    override suspend fun searchStores(
        keyword: String,
        page: Int,
        pageSize: Int
    ): List<UserMineStoreSearchItem> {
        // A missing body or list yields an empty result. Items that fail conversion are dropped,
        // not reported.
        return remoteDataSource.storeList(keyword, page, pageSize)
            .requireSuccessDataOrThrow(defaultMessage = "Search mine store failed.")
            ?.list
            .orEmpty()
            .mapNotNull { it.toStoreSearchItem() }
    }

    private suspend fun updateReservationStatus(
        liveBookId: String
    ): Boolean {
        return remoteDataSource.updateLiveBookStatus(
            liveBookId = liveBookId,
            status = CANCEL_STATUS
        ).requireSuccessDataOrThrow(
            defaultMessage = "Update mine reservation status failed."
        ) ?: true
    }

    private fun UserMineLiveBookResp.toLiveBook(): UserMineLiveBook {
        return UserMineLiveBook(
            id = id,
            title = liveName.orDefault(""),
            coverUrl = liveCoverImage.orNull(),
            liveTime = liveStartTime.orDefault(""),
            status = UserMineLiveBookStatus.parse(status)
        )
    }

    private fun tenantCapability(): TenantCapability? {
        return runCatching { Aster.resolve(TenantCapability::class.java) }.getOrNull()
    }

    fun currentUserInfoRequestContext(): UserInfoManager.RequestContext? {
        // Both a user id and a non-blank tenant id are required. Any resolution failure returns
        // null instead of throwing.
        val userId = runCatching {
            Aster.resolve(AuthCapability::class.java)?.currentCenterUserId()
        }.getOrNull() ?: return null
        val tenantId = currentTenant(tenantCapability())
            ?.readTenantId()
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: return null

        return UserInfoManager.RequestContext(
            userId = userId,
            tenantId = tenantId
        )
    }

    fun invalidateUserInfoForTenantChange() {
        UserInfoManager.invalidateForContextChange(currentUserInfoRequestContext())
    }

    private suspend fun refreshTenant(tenantCapability: TenantCapability?) {
        // A refresh failure is swallowed and logged at WARN only when writers exist, so callers
        // continue with possibly stale tenant data.
        runCatching { tenantCapability?.refresh() }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.WARN, "UserMineRepository")
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, "UserMineRepository", throwable, "Refresh mine tenant failed.")
            }
        }
    }

    private fun currentTenant(tenantCapability: TenantCapability?): ITenantOverview? {
        // Exceptions are turned into null, the same as having no tenant.
        return runCatching { tenantCapability?.currentTenant() }.getOrNull()
    }

    private suspend fun currentTenantDetail(tenantCapability: TenantCapability?): ITenantDetail? {
        return runCatching { tenantCapability?.currentTenantDetail() }.getOrNull()
    }

    private fun UserMineProfileResp?.toProfile(): UserMineProfile {
        // The display name falls back from nickname to masked mobile, then to a fixed label, so it
        // is never null.
        val displayName = this?.nickname.orNull()
            ?: this?.mobile?.maskMobile().orNull()
            ?: "邻里同行用户"
        return UserMineProfile(
            userId = this?.id,
            avatarUrl = this?.avatar.orNull(),
            avatarText = displayName.firstOrNull()?.toString().orDefault("邻"),
            displayName = displayName,
            mobileText = this?.mobile.orDefault("---"),
            isBrivelixUnion = !this?.brivelixUnionId.isNullOrBlank(),
            maskedMobileText = this?.mobile?.maskMobile().orDefault("---"),
            userIdText = "ID：${this?.id?.toString().orDefault("---")}",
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
        // Only text shaped like "yyyy-MM-dd..." is kept: 'T' becomes a space and the first 16
        // characters remain, so "yyyy-MM-ddTHH:mm:ss" yields "yyyy-MM-dd HH:mm". Anything else
        // gives an empty string.
        return if (source.length >= 16 && source[4] == '-' && source[7] == '-') {
            source.replace('T', ' ').take(16)
        } else {
            ""
        }
    }

    private companion object {
        /**
         * SimpleDateFormat holds mutable state, so each thread gets its own instance. Output uses
         * the device's default locale.
         */
        private val REGISTER_TIME_FORMATTER: ThreadLocal<SimpleDateFormat> =
            object : ThreadLocal<SimpleDateFormat>() {
                override fun initialValue(): SimpleDateFormat {
                    return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                }
            }

        private val CANCEL_STATUS: String = "CANCELED"
    }
}
