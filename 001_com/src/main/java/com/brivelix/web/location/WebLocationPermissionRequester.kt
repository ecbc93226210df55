/*
 * Asks for runtime permissions and reports success through the callback.
 */
package com.brivelix.web.location

import android.app.Activity

/**
 * 申请运行时定位权限。
 */
interface WebLocationPermissionRequester {
    fun request(activity: Activity, permissions: Array<String>, callback: (Boolean) -> Unit)
}
