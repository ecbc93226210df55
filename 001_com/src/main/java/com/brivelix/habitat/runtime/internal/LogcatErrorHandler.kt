package com.brivelix.habitat.runtime.internal

import android.util.Log

/** Default error handler; logs to Logcat under the `Habitat` tag. */
object LogcatErrorHandler {
    private const val TAG = "Habitat"

    fun warning(message: String, cause: Throwable? = null) {
        // Uses the two-argument overload when there is no cause to attach.
        if (cause == null) Log.w(TAG, message) else Log.w(TAG, message, cause)
    }

    fun error(message: String, cause: Throwable? = null) {
        if (cause == null) Log.e(TAG, message) else Log.e(TAG, message, cause)
    }
}
