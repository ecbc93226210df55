package com.brivelix.user.impl.repository

import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.model.ITenantDetail
import com.brivelix.tenant.api.model.ITenantOverview
import com.brivelix.user.impl.data.remote.UserMineRemoteDataSource
import com.brivelix.user.impl.model.domain.UserMineContent
import com.brivelix.user.impl.model.domain.UserMineContentPage
import com.brivelix.user.impl.model.domain.UserMineLiveRoom
import com.brivelix.user.impl.model.domain.UserMineStoreSearchItem
import com.brivelix.user.impl.model.domain.UserMineStoreService
import com.brivelix.user.impl.model.transmit.resp.UserMineBrowsingHistoryResp
import com.brivelix.user.impl.model.transmit.resp.UserMineProfileResp
import com.brivelix.user.impl.model.transmit.resp.UserMineStoreInfoResp
import com.brivelix.user.impl.model.transmit.resp.UserMineStoreListResp

class UserMineRemoteRepository(
    private val remoteDataSource: UserMineRemoteDataSource
) : UserMineRepository {

    private fun UserMineProfileResp?.toLiveRoom(
        tenantUserResp: UserMineProfileResp?,
        tenantOverview: ITenantOverview?,
        tenantDetail: ITenantDetail?,
        liveUserId: Long?,
        storeInfo: UserMineStoreInfoResp?,
        couponCount: Int?
    ): UserMineLiveRoom {
        // The tenant-scoped profile wins over the receiver whenever it is present; the receiver is
        // only a fallback.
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
        val storeName = storeInfo?.name.orNull()
            ?: liveTitle

        // A positive id from the store info overrides the resolved storeId for display only;
        // liveStoreId still comes from storeId.
        val storeIdText = storeInfo
            ?.id
            ?.takeIf { it > 0L }
            ?.toString()
            ?: storeId

        // isBuild depends only on an overview being present, even when all its fields are empty.
        val attached = tenantOverview != null
        val avatarUrl = storeInfo?.logo.orNull()
            ?: tenantOverview?.readLogoUrl().orNull()
            ?: tenantDetail?.readLogoUrl().orNull()
        val storeInfoText = buildStoreInfo(storeName, storeIdText)
        // "---" is the no-id marker from the storeId chain above, so both literals must stay
        // identical; without a real id, liveStoreId becomes null.
        val liveStoreId = storeId.takeIf { it != "---" }

        val address = buildAddress(tenantDetail, storeInfo, tenantOverview?.readStoreAddress())

        val hotline = tenantDetail?.readHotline().orEmpty()
        // orEmpty binds to the last fallback only, which is still enough to make the whole
        // expression non-null.
        val customerServicePhone = storeInfo?.customerServicePhone.orNull()
            ?: profile?.customerServicePhone.orNull()
            ?: this?.customerServicePhone.orNull()
            .orEmpty()
        val uidText = "UID: ${liveUserId?.toString().orDefault("---")}"
        val role = profile?.userType.toRoleText()
        val memberDisplayName = profile?.memberDisplayName.orDefault("")
        // Elvis skips only null, so a fetched count of 0 shows "0" even if welfares is 5; welfares
        // are used only when the coupon call was skipped or failed.
        val couponCountText = (couponCount ?: profile?.welfares ?: this?.welfares ?: 0).toString()

        // Points come only from the tenant profile, never from the receiver.
        val integralText = tenantUserResp.toLiveRoomIntegralText()

        return UserMineLiveRoom(
            isBuild = attached,
            name = liveTitle,
            avatarUrl = avatarUrl,
            userId = liveUserId,
            storeInfo = storeInfoText,
            storeId = liveStoreId,
            address = address,
            hotline = hotline,
            customerServicePhone = customerServicePhone,
            uidText = uidText,
            roleText = role,
            memberName = memberDisplayName,
            couponCount = couponCountText,
            integral = integralText
        )
    }

    private fun UserMineProfileResp?.toLiveRoomIntegralText(): String {
        val tenantPoints = this?.points ?: 0
        // Zero counts as unset: points=0 with point=12 gives "12".
        if (tenantPoints != 0) {
            return tenantPoints.toString()
        }

        val tenantPoint = this?.point ?: 0

        return tenantPoint.toString()
    }

    private suspend fun loadCouponCount(
        bound: Boolean,
    ): Int? {
        // Unbound users skip the request; null makes the caller fall back to welfares.
        if (!bound) {
            return null
        }
        // Any failure is logged and turned into null, so the coupon count never fails the whole
        // screen.
        return runCatching {
            remoteDataSource.userCouponCount().successDataOrNull()
        }.onFailure { error ->
            val writers = Quill.selectWriters(QuillLevel.WARN, "UserMineRepository")
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, "UserMineRepository", error, "Load mine coupon count failed.")
            }
        }.getOrNull()
    }

    private fun UserMineStoreListResp.toStoreSearchItem(): UserMineStoreSearchItem? {
        // Items without an id or a usable name are dropped from search results.
        val storeId = id ?: return null
        val storeName = name.orNull() ?: return null
        return UserMineStoreSearchItem(
            id = storeId,
            name = storeName,
            managerNickname = managerNickname.orDefault("---"),
            distance = distance
        )
    }

    private fun UserMineProfileResp?.toStoreService(): UserMineStoreService {
        val hasPermission = this?.userType.hasStoreManagePermission()
        // Null and non-positive ids both mean absent.
        val hasBdc = (this?.companyId ?: 0L) > 0L
        val hasBd = (this?.bossId ?: 0L) > 0L
        val hasStoreOwner = (this?.supervisorId ?: 0L) > 0L
        // Any one role or link enables all three store entries.
        val hasAnyStoreService = hasPermission || hasBdc || hasBd || hasStoreOwner
        return UserMineStoreService(
            canStoreApply = hasAnyStoreService,
            canMyStore = hasAnyStoreService,
            canStoreSettlement = hasAnyStoreService,
            hasBdc = hasBdc,
            hasBd = hasBd,
            hasStoreOwner = hasStoreOwner
        )
    }

    private fun toWatchHistoryContent(
        response: UserMineBrowsingHistoryResp,
    ): UserMineContent? {
        // Types 1, 2 and 3 read the course, article and video titles; any other type has no title,
        // so the item is skipped.
        val title = when (response.type) {
            1 -> response.course?.name
            2 -> response.article?.title
            3 -> response.video?.title
            else -> null
        }.orNull() ?: run {
            val warnWriters = Quill.selectWriters(QuillLevel.WARN, "UserMineRepository")
            if (warnWriters.isNotEmpty()) {
                // The message is built inside try so a failing toString is logged instead of
                // thrown; the item is skipped either way.
                val message = try {
                    "Skip mine watch history item because title is empty. " +
                            "type=${response.type}, contentId=${response.contentId}"
                } catch (e: Throwable) {
                    Quill.publish(
                        warnWriters, QuillLevel.WARN, "UserMineRepository",
                        Quill.preserveOriginalThrowable(e, null), Quill.messageSupplierFailureMessage(null)
                    )
                    return null
                }
                Quill.publish(warnWriters, QuillLevel.WARN, "UserMineRepository", null, message)
            }
            return null
        }

        val thumbUrl = response.coverUrl()
        val infoWriters = Quill.selectWriters(QuillLevel.INFO, "UserMineRepository")
        if (infoWriters.isNotEmpty()) {
            // A failure while building this log message is published but does not stop the item
            // from mapping.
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

        return UserMineContent(
            title = title,
            desc = response.watchHistoryDesc().orDefault("最近浏览"),
            type = when (response.type) {
                1 -> "课程"
                // Type 2 articles that hold a video are labelled as video.
                2 -> if (response.article.isVideoArticle()) "视频" else "文章"
                3 -> "视频"
                else -> ""
            },
            thumbUrl = thumbUrl,
            target = response.toContentTarget()
        )
    }

    private suspend fun loadAllWatchHistoryPage(
        page: Int,
        pageSize: Int,
    ): UserMineContentPage {
        val pagerResp = remoteDataSource.allBrowsingHistory(
            page,
            pageSize
        ).successDataOrNull()
        // A failed or empty response yields an empty page.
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
        // Raw items are logged before mapping, so skipped items still appear in the logs.
        history.forEachIndexed { index, item ->
            logWatchHistoryRawItem(index, item)
        }

        // hasMore uses the raw item count, so items dropped in mapping do not end paging early.
        return UserMineContentPage(
            list = history.mapNotNull { item -> toWatchHistoryContent(item) },
            hasMore = pagerResp.hasMore(
                page = page,
                pageSize = pageSize,
                currentSize = history.size
            )
        )
    }

    private companion object
}
