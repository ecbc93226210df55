/*
 * Contract for checking whether a context already holds calendar access.
 */
package com.brivelix.live.impl.web

import android.content.Context

internal interface LiveCalendarPermissionChecker {
    fun hasCalendarPermissions(context: Context): Boolean
}
