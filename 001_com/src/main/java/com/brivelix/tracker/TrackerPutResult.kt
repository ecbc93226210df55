/*
 * Closed set of outcomes for putting an event; only Rejected carries data, its reason.
 */
package com.brivelix.tracker

sealed class TrackerPutResult {
    data object Accepted : TrackerPutResult()
    data object Buffered : TrackerPutResult()
    data object UmengOnlyAccepted : TrackerPutResult()
    data class Rejected(val reason: TrackerRejectReason) : TrackerPutResult()
}
