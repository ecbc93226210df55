/*
 * Reasons carried by LivePopupOutcome.Skipped when no live popup is shown.
 */
package com.brivelix.popup.api

/**
 * 直播跳过原因。
 */
enum class LivePopupSkipReason {
    NOT_LOGGED_IN,
    NO_TENANT,
    NO_DATA,
    FAILURE,
    THROTTLED,
    SHOW_FAILED,
}
