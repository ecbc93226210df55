/*
 * Turns LifeRemoteDataSource responses into plain result values for callers. Each method awaits
 * one remote call and passes the response through requireData. requireData throws on any nonzero
 * code. On success with null data it returns a method-specific empty value: an empty list, an
 * empty config, or a pager with total 0, no items and a null third field. Callers must therefore
 * catch IllegalStateException but never see a null result.
 */
package com.brivelix.life.impl.data.repository

import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.life.impl.data.remote.LifeRemoteDataSource
import com.brivelix.life.impl.model.transmit.resp.LifeBannerResp
import com.brivelix.life.impl.model.transmit.resp.LifeConfigResp
import com.brivelix.life.impl.model.transmit.resp.LifeDisplayPageResp
import com.brivelix.life.impl.model.transmit.resp.LifeFeedContentResp
import com.brivelix.life.impl.model.transmit.resp.LifePagerResp
import com.brivelix.life.impl.model.transmit.resp.LifeSearchKeywordResp

class LifeRepository(
    private val remoteDataSource: LifeRemoteDataSource = LifeRemoteDataSource()
) {
    suspend fun getLifeConfig(): LifeConfigResp =
        remoteDataSource.getLifeConfig().requireData { LifeConfigResp(emptyList()) }

    suspend fun getLifeBanners(channelId: Long?): List<LifeBannerResp> =
        remoteDataSource.getLifeBanners(channelId).requireData { emptyList() }

    suspend fun getTabContents(
        tabId: Long,
        pageNo: Int,
        pageSize: Int,
        fillOffset: Int?
    ): LifePagerResp<LifeFeedContentResp> = remoteDataSource.getTabContents(tabId, pageNo, pageSize, fillOffset)
        .requireData { LifePagerResp(0, emptyList(), null) }

    suspend fun getSearchKeywords(): List<LifeSearchKeywordResp> =
        remoteDataSource.getSearchKeywords().requireData { emptyList() }

    suspend fun searchLifePage(
        keyword: String?,
        pageNo: Int,
        pageSize: Int,
        tenantId: String?,
        storeRole: Boolean
    ): LifePagerResp<LifeDisplayPageResp> = remoteDataSource.searchLifePage(
        keyword = keyword,
        pageNo = pageNo,
        pageSize = pageSize,
        tenantId = tenantId,
        storeRole = storeRole
    ).requireData { LifePagerResp(0, emptyList(), null) }

    /**
     * Only code 0 counts as success; the data check runs only after the code check passes.
     */
    private fun <T> ApiResponse<T>.requireData(defaultValue: () -> T): T {
        if (code != 0) {
            // ifBlank maps an empty or whitespace message to null, so for example a message of "
            // " falls back to the fixed text.
            throw IllegalStateException(message?.ifBlank { null } ?: "life api response failed.")
        }
        // defaultValue is only invoked when data is null, so each call builds a fresh default.
        return data ?: defaultValue()
    }
}
