/*
 * Bridges web page requests for audio or video capture to Android runtime permissions. handle maps
 * each requested resource to RECORD_AUDIO or CAMERA and grants at once when all are already held.
 * Otherwise it stores the request as pending and asks the system. The activity must forward its
 * result to onRequestPermissionsResult, which then grants or denies the stored request. At most
 * one request is pending at a time.
 */
package com.brivelix.web.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.tencent.smtt.export.external.interfaces.PermissionRequest

class BrivelixWebPermissionHandler : WebPermissionHandler {

    private var pendingRequest: PermissionRequest? = null
    private var pendingResources: Array<String> = emptyArray()

    override fun handle(activity: Activity, request: PermissionRequest) {
        // Null resources become an empty array, which the check below denies.
        val webResources = request.resources ?: emptyArray()
        // Null means at least one resource has no mapping, so the whole request is rejected rather
        // than granted in part.
        val androidPermissions = mapToAndroidPermissionsOrNull(webResources)

        // An empty list would map to an empty permission array with nothing to ask for, so it is
        // denied here.
        if (androidPermissions == null || webResources.isEmpty()) {
            log(QuillLevel.WARN) {
                "Deny unknown web permission resources=${webResources.joinToString()}."
            }
            request.deny()
            return
        }

        // For example, AUDIO_CAPTURE plus VIDEO_CAPTURE with the camera already allowed leaves
        // only RECORD_AUDIO in this list.
        val notGrantedPermissions = androidPermissions.filter { permission ->
            isPermissionGranted(activity, permission).not()
        }

        if (notGrantedPermissions.isEmpty()) {
            request.grant(webResources)
            return
        }

        // A newer request replaces an unanswered one, and the older one is denied so its page is
        // not left waiting.
        pendingRequest?.deny()
        pendingRequest = request
        pendingResources = webResources

        // This asks for every mapped permission, including ones already held, so the result covers
        // the whole set checked below.
        ActivityCompat.requestPermissions(
            activity,
            androidPermissions,
            REQUEST_CODE_WEB_PERMISSION,
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ): Boolean {
        // Returning false lets the caller pass results for other request codes to their own
        // handlers.
        if (requestCode != REQUEST_CODE_WEB_PERMISSION) {
            return false
        }

        // Returns true even with nothing pending, since the code still belongs to this handler.
        val request = pendingRequest ?: return true
        val resources = pendingResources

        // Cleared before answering so a repeated result cannot grant or deny the same request
        // twice.
        pendingRequest = null
        pendingResources = emptyArray()

        // An empty grantResults array counts as denial, not as success.
        val allGranted = grantResults.isNotEmpty() && grantResults.all { result ->
            result == PackageManager.PERMISSION_GRANTED
        }

        if (allGranted) {
            request.grant(resources)
            log(QuillLevel.INFO) {
                "Grant web permission resources=${resources.joinToString()}."
            }
        } else {
            request.deny()
            log(QuillLevel.WARN) {
                "Deny web permission resources=${resources.joinToString()}."
            }
        }

        return true
    }

    private fun mapToAndroidPermissionsOrNull(webResources: Array<String>): Array<String>? {
        // A linked set drops duplicates and keeps order, so two AUDIO_CAPTURE entries yield a
        // single RECORD_AUDIO.
        val androidPermissions = linkedSetOf<String>()

        webResources.forEach { resource ->
            when (resource) {
                "android.webkit.resource.AUDIO_CAPTURE" -> {
                    androidPermissions += Manifest.permission.RECORD_AUDIO
                }
                "android.webkit.resource.VIDEO_CAPTURE" -> {
                    androidPermissions += Manifest.permission.CAMERA
                }
                else -> return null
            }
        }

        return androidPermissions.toTypedArray()
    }

    private fun isPermissionGranted(activity: Activity, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            activity,
            permission,
        ) == PackageManager.PERMISSION_GRANTED
    }

    // Builds the message only when a writer accepts the level; a failing message is reported instead.
    private fun log(level: QuillLevel, message: () -> String) {
        val writers = Quill.selectWriters(level, CATEGORY)
        if (writers.isEmpty()) {
            return
        }
        val text = try {
            message()
        } catch (e: Throwable) {
            Quill.publish(
                writers,
                level,
                CATEGORY,
                Quill.preserveOriginalThrowable(e, null),
                Quill.messageSupplierFailureMessage(null),
            )
            return
        }
        Quill.publish(writers, level, CATEGORY, null, text)
    }

    private companion object {
        const val CATEGORY = "BrivelixWebPermissionHandler"
        /**
         * Results are matched only by this value, so it must not clash with other request codes
         * used by the same activity.
         */
        const val REQUEST_CODE_WEB_PERMISSION = 28929
    }
}
