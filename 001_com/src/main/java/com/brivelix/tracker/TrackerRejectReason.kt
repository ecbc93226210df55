/*
 * Reasons a put can be refused, carried by TrackerPutResult.Rejected.
 */
package com.brivelix.tracker

enum class TrackerRejectReason {
    NOT_INITIALIZED,
    DISABLED,
    PRIVACY_NOT_ALLOWED,
    NON_MAIN_PROCESS,
    BLANK_EVENT_NAME,
    EVENT_TOO_LARGE,
    QUEUE_FULL,
    PERSISTENCE_FAILURE,
    SELF_CHANNEL_DISABLED,
    UMENG_CHANNEL_DISABLED,
}
