/*
 * Asks for runtime permissions for web location requests through the Activity Result API, tied to
 * one ComponentActivity. Requests made while a launch is pending are queued, and a single result
 * answers all of them; complete then empties the queue and clears the flag. The launcher is
 * registered in the constructor, because registration must happen before the activity is started.
 */
package com.brivelix.web.location

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class ActivityResultWebLocationPermissionRequester(
    private val ownerActivity: ComponentActivity,
) : WebLocationPermissionRequester, DefaultLifecycleObserver {

    private val callbacks = mutableListOf<(Boolean) -> Unit>()
    private var requesting = false

    private val permissionLauncher: ActivityResultLauncher<Array<String>> = ownerActivity.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { grantResults ->
        val granted = grantResults.any { (_, value) -> value }
        complete(granted)
    }

    init {
        ownerActivity.lifecycle.addObserver(this)
    }

    override fun request(
        activity: Activity,
        permissions: Array<String>,
        callback: (Boolean) -> Unit,
    ) {
        // Only the owning activity's launcher may be used; other activities and dying ones get
        // false at once.
        if (activity !== ownerActivity || activity.isFinishing || activity.isDestroyed) {
            callback(false)
            return
        }
        if (permissions.any { permission -> isPermissionGranted(activity, permission) }) {
            callback(true)
            return
        }
        callbacks.add(callback)
        // A request made during a pending launch only joins the queue, and its permissions are not
        // asked for.
        if (!requesting) {
            requesting = true
            val started = runCatching {
                permissionLauncher.launch(permissions)
            }.isSuccess
            if (!started) {
                complete(false)
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        complete(false)
        owner.lifecycle.removeObserver(this)
    }

    private fun complete(granted: Boolean) {
        // Copying and clearing first means a callback that calls request again starts a new
        // launch.
        val pendingCallbacks = callbacks.toList()
        callbacks.clear()
        requesting = false
        pendingCallbacks.forEach { callback -> callback(granted) }
    }

    private fun isPermissionGranted(activity: Activity, permission: String): Boolean =
        ContextCompat.checkSelfPermission(
            activity,
            permission,
        ) == PackageManager.PERMISSION_GRANTED
}
