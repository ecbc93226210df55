/*
 * Sends live-reservation create and cancel requests through a LiveReservationApi, building each
 * request body from a user id and tenant id. The API comes from a provider function, by default
 * one built by ApiFactory. It is resolved lazily on the first request, so constructing this class
 * creates no API instance. Responses are returned unchecked for the caller to inspect.
 */
package com.brivelix.live.impl.data.remote

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.live.impl.api.LiveReservationApi
import com.brivelix.live.impl.model.transmit.req.LiveBookCreateReq
import com.brivelix.live.impl.model.transmit.req.LiveBookStatusReq
import com.brivelix.live.impl.model.transmit.resp.LiveBookCreateResp

/**
 * 直播预约远端数据源。
 */
class LiveReservationRemoteDataSource(
    private val apiProvider: () -> LiveReservationApi = {
        ApiFactory.create(LiveReservationApi::class)
    },
) {

    // Created once on first access, and reused for every later request.
    private val api: LiveReservationApi by lazy(apiProvider)

    // Wraps a ready API instance in a provider so it goes through the same lazy path.
    constructor(api: LiveReservationApi) : this(apiProvider = { api })

    suspend fun createLiveBook(userId: String, tenantId: String): ApiResponse<LiveBookCreateResp> {
        return api.createLiveBook(
            LiveBookCreateReq(
                userId = userId,
                tenantId = tenantId,
            ),
        )
    }

    suspend fun cancelLiveBook(userId: String, tenantId: String): ApiResponse<Boolean> {
        // Cancelling uses the status-update call, with userLiveBookId left null and the cancel
        // status constant.
        return api.updateLiveBookStatus(
            LiveBookStatusReq(
                userLiveBookId = null,
                userId = userId,
                tenantId = tenantId,
                status = STATUS_CANCEL_RESERVED_LIVE,
            ),
        )
    }

    private companion object {
        const val STATUS_CANCEL_RESERVED_LIVE = "3"
    }
}
