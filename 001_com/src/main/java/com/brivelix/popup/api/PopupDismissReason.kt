/*
 * Close reasons passed to notifyClosed and to the scheduler's releaseAndShowNext.
 */
package com.brivelix.popup.api

enum class PopupDismissReason {
    CLOSE_BUTTON,
    OUTSIDE,
    BACK,
    ENTERED_LIVE_ROOM,
    SHOW_FAILED,
    PREEMPTED,
    CLEAR_SESSION,
}
