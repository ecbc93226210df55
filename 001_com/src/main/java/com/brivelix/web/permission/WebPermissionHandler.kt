package com.brivelix.web.permission

import android.app.Activity
import com.tencent.smtt.export.external.interfaces.PermissionRequest

/**
 * Answers a page's capture permission request; the container forwards permission results here.
 */
interface WebPermissionHandler {
    fun handle(activity: Activity, request: PermissionRequest)

    /**
     * True when the request code was this handler's.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ): Boolean
}
