/*
 * Describes a batch of tracker events claimed at a given time, with Gson field names fixed by
 * SerializedName, plus flags for whether it was delivered or discarded and why.
 */
package com.brivelix.tracker.runtime

import com.google.gson.annotations.SerializedName

internal data class TrackerInFlightBatch(
    @SerializedName("batchId")
    val batchId: String,
    @SerializedName("eventIds")
    val eventIds: List<Long>,
    @SerializedName("events")
    val events: List<TrackerEvent>,
    @SerializedName("claimedAtMs")
    val claimedAtMs: Long,
    @SerializedName("delivered")
    val delivered: Boolean = false,
    @SerializedName("discarded")
    val discarded: Boolean = false,
    @SerializedName("discardReason")
    val discardReason: String? = null,
)
