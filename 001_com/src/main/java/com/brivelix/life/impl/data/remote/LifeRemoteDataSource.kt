/*
 * Wraps LifeApi calls one to one, with no caching or state between calls. It adds only a fixed
 * banner position and the map of query values for tab content. Every method is suspending and
 * returns the ApiResponse exactly as received, so error handling is left to callers.
 */
package com.brivelix.life.impl.data.remote

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.life.impl.api.LifeApi
import com.brivelix.life.impl.model.transmit.resp.LifeBannerResp
import com.brivelix.life.impl.model.transmit.resp.LifeConfigResp
import com.brivelix.life.impl.model.transmit.resp.LifeDisplayPageResp
import com.brivelix.life.impl.model.transmit.resp.LifeFeedContentResp
import com.brivelix.life.impl.model.transmit.resp.LifePagerResp
import com.brivelix.life.impl.model.transmit.resp.LifeSearchKeywordResp

class LifeRemoteDataSource(
    private val api: LifeApi = ApiFactory.create(LifeApi::class)
) {
    suspend fun getLifeConfig(): ApiResponse<LifeConfigResp> = api.getLifeConfig()

    /**
     * The banner position is always the class constant; channelId is forwarded as given, null
     * included.
     */
    suspend fun getLifeBanners(channelId: Long?): ApiResponse<List<LifeBannerResp>> =
        api.getLifeBanners(LIFE_BANNER_POSITION, channelId)

    suspend fun getTabContents(
        tabId: Long,
        pageNo: Int,
        pageSize: Int,
        fillOffset: Int?
    ): ApiResponse<LifePagerResp<LifeFeedContentResp>> = api.getTabContents(
        buildMap {
            // Each value is turned into a string before it is put in the map handed to
            // getTabContents.
            put("tabId", tabId.toString())
            put("pageNo", pageNo.toString())
            put("pageSize", pageSize.toString())
            // When fillOffset is null the key is left out entirely, so no empty value reaches the
            // request.
            fillOffset?.let { put("fillOffset", it.toString()) }
        }
    )

    suspend fun getSearchKeywords(): ApiResponse<List<LifeSearchKeywordResp>> = api.getSearchKeywords()

    suspend fun searchLifePage(
        keyword: String?,
        pageNo: Int,
        pageSize: Int,
        tenantId: String?,
        storeRole: Boolean
    ): ApiResponse<LifePagerResp<LifeDisplayPageResp>> = api.searchLifePage(
        keyword = keyword,
        pageNo = pageNo,
        pageSize = pageSize,
        tenantId = tenantId,
        storeRole = storeRole
    )

    private companion object {
        private const val LIFE_BANNER_POSITION = 102
    }
}
