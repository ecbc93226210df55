/*
 * Wraps the remote data source so each reservation call returns a Result instead of throwing.
 * Every response goes through requireSuccessData. It raises an IllegalStateException on a non-zero
 * code or on disallowed null data, and runCatching turns that exception into Result.failure.
 */
package com.brivelix.live.impl.data.repository

import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.live.impl.data.remote.LiveReservationRemoteDataSource
import com.brivelix.live.impl.model.transmit.resp.LiveBookCreateResp

/**
 * 直播预约仓库。
 */
class LiveReservationRepository(
    private val remoteDataSource: LiveReservationRemoteDataSource = LiveReservationRemoteDataSource(),
) : LiveReservationStore {

    override suspend fun createReservation(userId: String, tenantId: String): Result<LiveBookCreateResp> {
        return runCatching {
            requireSuccessData(
                response = remoteDataSource.createLiveBook(userId = userId, tenantId = tenantId),
                defaultMessage = "预约失败",
                acceptNullData = true,
            )
        }
    }

    override suspend fun cancelReservation(userId: String, tenantId: String): Result<Unit> {
        return runCatching {
            // If the check below fails, its exception is also captured by runCatching as a
            // failure.
            val cancelled: Boolean? = requireSuccessData(
                response = remoteDataSource.cancelLiveBook(userId = userId, tenantId = tenantId),
                defaultMessage = "取消预约失败",
                acceptNullData = true,
            )
            // 只有明确返回 false 才视为取消失败，null 视为成功
            check(cancelled != false) { "取消预约失败" }
        }
    }

    /**
     * Only code 0 passes. For example, code 5 with a blank or null message fails with
     * defaultMessage, while a non-blank server message becomes the error text.
     */
    private fun <T> requireSuccessData(
        response: ApiResponse<T>,
        defaultMessage: String,
        acceptNullData: Boolean,
    ): T {
        check(response.code == 0) { response.message?.takeIf { it.isNotBlank() } ?: defaultMessage }
        // Both callers pass true, so null data is returned as is rather than rejected.
        check(acceptNullData || response.data != null) { defaultMessage }
        @Suppress("UNCHECKED_CAST")
        return response.data as T
    }
}
