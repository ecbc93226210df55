/*
 * Contract for prompting for calendar access from an activity and answering through a completion
 * callback.
 */
package com.brivelix.live.impl.web

import android.app.Activity

internal interface LiveCalendarPermissionRequester {
    fun requestCalendarPermissions(
        activity: Activity,
        completion: (LiveCalendarPermissionResult) -> Unit,
    )
}
