/*
 * Asks the user for calendar read and write access and reports one of three outcomes through a
 * callback. It answers GRANTED at once when the checker already reports access. It answers DENIED
 * when the activity has no activity-result registry. Otherwise it registers a one-use launcher and
 * starts the system prompt, then maps each permission's answer to GRANTED, DENIED or
 * PERMANENTLY_DENIED.
 */
package com.brivelix.live.impl.web

import android.Manifest
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import java.util.UUID

internal object DefaultLiveCalendarPermissionRequester : LiveCalendarPermissionRequester {
    /**
     * GRANTED needs both of these. The same array is also the input passed to launch.
     */
    private val REQUIRED_CALENDAR_PERMISSIONS = arrayOf(
        Manifest.permission.READ_CALENDAR,
        Manifest.permission.WRITE_CALENDAR,
    )

    override fun requestCalendarPermissions(
        activity: Activity,
        completion: (LiveCalendarPermissionResult) -> Unit,
    ) {
        // Returning early here means no launcher is registered when there is nothing to ask for.
        if (DefaultLiveCalendarPermissionChecker.hasCalendarPermissions(activity)) {
            completion(LiveCalendarPermissionResult.GRANTED)
            return
        }
        // Only a ComponentActivity exposes activityResultRegistry, so a plain Activity is reported
        // as DENIED without any prompt.
        val componentActivity = activity as? ComponentActivity
        if (componentActivity == null) {
            completion(LiveCalendarPermissionResult.DENIED)
            return
        }
        // One-shot launcher registered under a unique key; it unregisters itself once the result arrives.
        var launcher: ActivityResultLauncher<Array<String>>? = null
        // launcher is declared before it is assigned so the callback can unregister it. The random
        // UUID keeps registry keys apart when several requests overlap.
        launcher = componentActivity.activityResultRegistry.register(
            "live_calendar_permission_${UUID.randomUUID()}",
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { result ->
            launcher?.unregister()
            when {
                // A key missing from result counts as not granted, because null is not true.
                REQUIRED_CALENDAR_PERMISSIONS.all { result[it] == true } -> {
                    completion(LiveCalendarPermissionResult.GRANTED)
                }

                else -> {
                    // For example, if READ is refused and shouldShowRequestPermissionRationale
                    // returns false, the result is PERMANENTLY_DENIED even when WRITE was only
                    // refused. One such permission is enough to decide it.
                    val permanentlyDenied = REQUIRED_CALENDAR_PERMISSIONS.any { permission ->
                        result[permission] == false &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                componentActivity,
                                permission,
                            )
                    }
                    completion(
                        if (permanentlyDenied) {
                            LiveCalendarPermissionResult.PERMANENTLY_DENIED
                        } else {
                            LiveCalendarPermissionResult.DENIED
                        },
                    )
                }
            }
        }

        // If launch throws, the registration is removed and the caller still receives DENIED.
        try {
            launcher.launch(REQUIRED_CALENDAR_PERMISSIONS)
        } catch (_: Throwable) {
            launcher.unregister()
            completion(LiveCalendarPermissionResult.DENIED)
        }
    }
}
