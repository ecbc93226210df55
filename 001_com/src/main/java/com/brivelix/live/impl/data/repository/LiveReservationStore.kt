/*
 * Declares reservation create and cancel operations whose outcome, success or error, is returned
 * as a Result.
 */
package com.brivelix.live.impl.data.repository

import com.brivelix.live.impl.model.transmit.resp.LiveBookCreateResp

/**
 * 预约能力抽象。
 */
interface LiveReservationStore {

    suspend fun createReservation(userId: String, tenantId: String): Result<LiveBookCreateResp>

    suspend fun cancelReservation(userId: String, tenantId: String): Result<Unit>
}
