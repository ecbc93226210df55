/*
 * Adds and removes a live-stream reservation in a device calendar, keyed by tenant id, with each
 * call reporting success as a Boolean.
 */
package com.brivelix.live.impl.calendar

import android.content.Context

interface LiveCalendar {
    fun insertReservation(
        context: Context,
        title: String,
        description: String,
        startTimeMillis: Long?,
        tenantId: String
    ): Boolean

    fun deleteReservation(
        context: Context,
        tenantId: String
    ): Boolean
}
