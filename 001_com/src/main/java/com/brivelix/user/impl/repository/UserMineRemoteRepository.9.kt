package com.brivelix.user.impl.repository

import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.user.impl.data.remote.UserMineRemoteDataSource
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.model.domain.UserMineContent
import com.brivelix.user.impl.model.domain.UserMineContentTargetType
import com.brivelix.user.impl.model.domain.UserMineLiveBookPage
import com.brivelix.user.impl.model.domain.UserMineLiveBookStatus
import com.brivelix.user.impl.model.domain.UserMineTenantQrCode

class UserMineRemoteRepository(
    private val remoteDataSource: UserMineRemoteDataSource
) : UserMineRepository {

    override suspend fun loadFavorites(type: UserMineContentTargetType): List<UserMineContent> {
        // Any failure in these calls is logged and turned into an empty list, so callers never see
        // an exception.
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
            // Publishes only when some writer is selected for WARN on this tag.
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

    override suspend fun loadReservations(
        status: UserMineLiveBookStatus,
        page: Int,
        pageSize: Int
    ): UserMineLiveBookPage {
        // Unlike loadFavorites, a failed response throws to the caller here. A success with no
        // data yields an empty page with hasMore false.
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

    override suspend fun cancelReservation(userLiveBookId: Long): Boolean {
        return updateReservationStatus(userLiveBookId.toString())
    }

    override suspend fun cancelAllReservations(): Boolean {
        return updateReservationStatus(null)
    }

    suspend fun authorizeTenant(tenantId: String, storeId: String): ApiResponse<Any?> {
        return remoteDataSource.authorizeTenant(tenantId = tenantId, storeId = storeId)
    }

    suspend fun loadScannedTenantInfo(
        qrCode: UserMineTenantQrCode
    ): UserMineTenantQrCode {
        val list = remoteDataSource
            .scannedTenantInfo(tenantId = qrCode.tenantId)
            .requireSuccessDataOrThrow("Load scanned tenant info failed.")
            .orEmpty()
        // An empty tenant list returns qrCode unchanged.
        val matchedTenant = list.firstOrNull { tenant ->
            tenant.matchesTenantId(qrCode.tenantId)
        }
        // Falls back to the first tenant, but only a matched tenant yields scan details.
        val targetTenant = matchedTenant ?: list.firstOrNull()
            ?: return qrCode
        // tenantType and tenantCompanyName always take the tenant's values, even null. The other
        // fields keep the QR code's values when the tenant's are absent.
        return qrCode.copy(
            gatewayUrl = targetTenant.gatewayUrl.orDefault(qrCode.gatewayUrl),
            tenantName = targetTenant.tenantName.orDefault(qrCode.tenantName),
            tenantLogo = targetTenant.tenantLogo.orNull() ?: qrCode.tenantLogo,
            tenantType = targetTenant.tenantType,
            tenantCompanyName = targetTenant.tenantCompanyName.orNull(),
            scannedTenantDetail = matchedTenant?.toScannedTenantDetail(qrCode.tenantId)
        )
    }

    suspend fun bindStore(storeId: String): ApiResponse<Any?> {
        val response = remoteDataSource.bindStore(storeId)
        // Cached user info is invalidated only when the response code is 0.
        if (response.code == 0) {
            UserInfoManager.invalidate()
        }
        return response
    }

}
