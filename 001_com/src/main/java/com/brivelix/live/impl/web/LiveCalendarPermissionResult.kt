/*
 * The outcomes a calendar permission request can report to its caller.
 */
package com.brivelix.live.impl.web

internal enum class LiveCalendarPermissionResult {
    GRANTED,
    DENIED,
    PERMANENTLY_DENIED,
}
