/*
 * Fetches one page of supplementary products for the current user and turns it into a
 * UserMineProductPage. loadProductPage first picks a product user type from UserInfoManager's
 * current user. It then calls the remote data source and throws BusinessException on a nonzero
 * response code. Finally it drops items without a usable name and works out whether another page
 * exists.
 */
package com.brivelix.user.impl.repository

import com.brivelix.architecture.business.exception.BusinessException
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.user.impl.data.remote.UserMineRemoteDataSource
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.model.domain.UserMineProduct
import com.brivelix.user.impl.model.domain.UserMineProductPage
import com.brivelix.user.impl.model.transmit.resp.UserMineProductResp

internal class UserMineProductSupplementRepository(
    private val remoteDataSource: UserMineRemoteDataSource = UserMineRemoteDataSource()
) {

    suspend fun loadProductPage(
        page: Int,
        pageSize: Int
    ): UserMineProductPage {
        val resp = remoteDataSource.productSupplementPage(
            pageNo = page,
            pageSize = pageSize,
            userType = productUserType()
        ).requireSuccessDataOrThrow("Load product supplement page failed.")
        // Null response data yields an empty list, and toProduct drops every item whose name is
        // null or blank.
        val products = resp?.list.orEmpty()
            .mapNotNull { it.toProduct() }
        val total = resp?.total
        return if (total != null) {
            // With a total, page is treated as 1-based. Page 2 of size 20 with total 45 gives 40 <
            // 45, so there is more; page 3 gives 60 < 45, so there is none.
            UserMineProductPage(products, hasMore = page * pageSize < total)
        } else {
            // Without a total, a full page means there is more. The count is taken after nameless
            // items are dropped, so 20 server items with one dropped, against a pageSize of 20,
            // gives no more.
            UserMineProductPage(products, hasMore = products.size >= pageSize)
        }
    }

    /**
     * User types 1 and 3 both map to product type 1. Any other type is sent unchanged, and a
     * missing user or a null type sends 0.
     */
    private fun productUserType(): Int {
        val currentUserType = UserInfoManager.currentUserInfo?.userType
        return if (currentUserType == STORE_MANAGER_USER_TYPE || currentUserType == ASSISTANT_MANAGER_USER_TYPE) {
            PRODUCT_STORE_MANAGER_USER_TYPE
        } else {
            UserInfoManager.currentUserInfo?.userType ?: PRODUCT_MEMBER_USER_TYPE
        }
    }

    /**
     * Name and keyword are trimmed, and a blank keyword becomes null rather than an empty string.
     */
    private fun UserMineProductResp.toProduct(): UserMineProduct? {
        val productName = name?.trim()?.takeIf { it.isNotBlank() } ?: return null
        return UserMineProduct(
            id = id,
            name = productName,
            keyword = keyword?.trim()?.takeIf { it.isNotBlank() },
            imageUrls = imageUrls(),
            price = price,
            marketPrice = marketPrice,
            stock = stock,
            onSale = isOnSale(),
            seckill = isSeckill(),
            soldPercent = seckillSoldPercent(),
            expectSaleDownTime = expectSaleDownTime
        )
    }

    // Throws with the server message (or the default one) unless the response code is 0.
    private fun <T> ApiResponse<T>.requireSuccessDataOrThrow(defaultMessage: String): T? {
        if (code != 0) {
            throw BusinessException(message?.takeIf { it.isNotBlank() } ?: defaultMessage)
        }
        return data
    }

    /**
     * The first two constants are account user types and the last two are values sent to the
     * product query, so the two 1s belong to different scales.
     */
    private companion object {
        const val STORE_MANAGER_USER_TYPE = 1
        const val ASSISTANT_MANAGER_USER_TYPE = 3
        const val PRODUCT_STORE_MANAGER_USER_TYPE = 1
        const val PRODUCT_MEMBER_USER_TYPE = 0
    }
}
