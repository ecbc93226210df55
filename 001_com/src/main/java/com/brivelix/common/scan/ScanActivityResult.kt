/*
 * Maps a finished scan Activity's result code and extras to a ScanResult: OK with text gives
 * Success, the permission code gives PermissionDenied, and any other code gives Failed if an error
 * message is present, otherwise Cancelled. ScanActivity writes its own result with the same keys
 * and codes.
 */
package com.brivelix.common.scan

import android.app.Activity
import android.content.Intent

/**
 * Converts [ScanCameraActivity] result codes and extras into [ScanResult].
 */
internal object ScanActivityResult {

    private const val MESSAGE_EMPTY_RESULT = "scan result is empty"

    /**
     * Interprets the final scan Activity result.
     */
    fun parseActivityResult(resultCode: Int, data: Intent?): ScanResult {
        return when (resultCode) {
            Activity.RESULT_OK -> {
                // A missing Intent, missing extra or whitespace-only text such as "  " all trim to
                // blank, so an OK result without content becomes Failed.
                val content = data?.getStringExtra(EXTRA_SCAN_RESULT)?.trim().orEmpty()
                if (content.isBlank()) {
                    ScanResult.Failed(MESSAGE_EMPTY_RESULT)
                } else {
                    ScanResult.Success(content)
                }
            }
            RESULT_PERMISSION_DENIED -> ScanResult.PermissionDenied
            else -> {
                val message = data?.getStringExtra(EXTRA_ERROR_MESSAGE)?.trim().orEmpty()
                if (message.isBlank()) {
                    ScanResult.Cancelled
                } else {
                    ScanResult.Failed(message)
                }
            }
        }
    }

    /**
     * The first user code is separate from OK and CANCELED, so a permission denial reaches the
     * else branch only if this code changes.
     */
    const val RESULT_PERMISSION_DENIED = Activity.RESULT_FIRST_USER

    const val EXTRA_SCAN_RESULT = "com.brivelix.common.scan.extra.SCAN_RESULT"
    const val EXTRA_ERROR_MESSAGE = "com.brivelix.common.scan.extra.ERROR_MESSAGE"
}
