/*
 * Requests runtime location permissions by hosting a LocationPermissionFragment with no UI that
 * receives the system result. The fragment is found by a fixed tag and reused, so overlapping
 * requests share one pending request. Hosts that are not a FragmentActivity, or whose fragment
 * manager has already saved state, get false through the callback.
 */
package com.brivelix.web.location

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * 默认系统权限请求。内部通过专用 Fragment 承载权限回调;宿主不是 FragmentActivity 时直接回调失败。
 */
class DefaultWebLocationPermissionRequester : WebLocationPermissionRequester {

    override fun request(
        activity: Activity,
        permissions: Array<String>,
        callback: (Boolean) -> Unit
    ) {
        // One granted permission is enough: with coarse granted and fine denied, this returns true
        // without prompting.
        if (permissions.any { permission -> activity.isPermissionGranted(permission) }) {
            callback(true)
            return
        }
        val fragmentActivity = activity as? FragmentActivity
        if (fragmentActivity == null) {
            callback(false)
            return
        }
        val permissionFragment = fragmentActivity.findOrCreateFragment()
        if (permissionFragment == null) {
            callback(false)
            return
        }
        permissionFragment.requestLocationPermissions(permissions, callback)
    }

    private fun FragmentActivity.findOrCreateFragment(): LocationPermissionFragment? {
        val manager = supportFragmentManager
        val existing = manager.findFragmentByTag(TAG_PERMISSION_FRAGMENT)
        if (existing is LocationPermissionFragment) return existing
        // No new fragment is added once state is saved, and the caller then reports false.
        if (manager.isStateSaved) return null
        val fragment = LocationPermissionFragment()
        return runCatching {
            manager.beginTransaction()
                .add(fragment, TAG_PERMISSION_FRAGMENT)
                .commitNowAllowingStateLoss()
            fragment
        }.getOrNull()
    }

    private fun Activity.isPermissionGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) ==
            PackageManager.PERMISSION_GRANTED

    private companion object {
        const val TAG_PERMISSION_FRAGMENT = "BrivelixWebLocationPermissionFragment"
    }
}
