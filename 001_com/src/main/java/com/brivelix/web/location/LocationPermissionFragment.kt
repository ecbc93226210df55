/*
 * Fragment with no UI that runs one permission request at a time and sends its single result to
 * every callback queued while it was pending. complete runs on the matching system result or on
 * destroy. It empties the queue before calling the callbacks, then removes this fragment from its
 * manager.
 */
package com.brivelix.web.location

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

/**
 * 无 UI 的权限请求 Fragment。
 */
internal class LocationPermissionFragment : Fragment() {

    private var requesting = false
    private val callbacks = mutableListOf<(Boolean) -> Unit>()

    fun requestLocationPermissions(permissions: Array<String>, callback: (Boolean) -> Unit) {
        callbacks += callback
        // While a request is in flight, a later call only adds its callback; its own permissions
        // are not requested.
        if (requesting) return
        requesting = true
        requestPermissions(permissions, REQUEST_CODE_LOCATION_PERMISSION)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE_LOCATION_PERMISSION) return
        // The result is true if any requested permission was granted.
        val granted = grantResults.any { result -> result == PackageManager.PERMISSION_GRANTED }
        complete(granted)
    }

    override fun onDestroy() {
        // Callbacks still waiting receive false if the fragment is destroyed before a result
        // arrives.
        if (requesting) complete(false)
        super.onDestroy()
    }

    private fun complete(granted: Boolean) {
        val pendingCallbacks = callbacks.toList()
        callbacks.clear()
        requesting = false
        pendingCallbacks.forEach { callback -> callback(granted) }
        runCatching {
            parentFragmentManager.beginTransaction()
                .remove(this)
                .commitAllowingStateLoss()
        }
    }

    private companion object {
        const val REQUEST_CODE_LOCATION_PERMISSION = 28930
    }
}
