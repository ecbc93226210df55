/*
 * Tells for a given context whether the app currently holds calendar access, checking each
 * permission with ContextCompat.
 */
package com.brivelix.live.impl.web

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Both read and write calendar access must be held.
 */
internal object DefaultLiveCalendarPermissionChecker : LiveCalendarPermissionChecker {
    override fun hasCalendarPermissions(context: Context): Boolean =
        arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR).all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
}
