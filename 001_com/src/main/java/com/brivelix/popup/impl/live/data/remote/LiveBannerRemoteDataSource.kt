/*
 * Wraps the live banner API so callers can fetch banners without knowing the banner type or how
 * the API client is built.
 */
package com.brivelix.popup.impl.live.data.remote

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.popup.impl.live.api.LiveBannerApi
import com.brivelix.popup.impl.model.transmit.resp.LiveBannerResp

// Banner type requested for the live entrance popup.
private const val LIVE_BANNER_TYPE = 7

class LiveBannerRemoteDataSource(
    private val api: LiveBannerApi = ApiFactory.create(LiveBannerApi::class),
) {
    /**
     * Each call goes to the network; this class caches nothing.
     */
    suspend fun listLiveBanners(): ApiResponse<List<LiveBannerResp>> =
        api.listLiveBanners(LIVE_BANNER_TYPE)
}
