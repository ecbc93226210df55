/*
 * Sends Quill entries to android.util.Log, picking the Log method that matches the entry's level.
 */
package com.brivelix.quill

import android.util.Log

/** Writes entries at or above [minLevel] to Logcat under "<tagPrefix>-<tag>". */
class LogcatQuillWriter(
    private val minLevel: QuillLevel,
    private val tagPrefix: String,
) : QuillWriter {
    /**
     * Relies on QuillLevel's declaration order: with minLevel INFO, DEBUG is rejected and WARN is
     * accepted. The tag plays no part in the decision.
     */
    override fun isLoggable(level: QuillLevel, tag: String): Boolean = level >= minLevel

    override fun write(level: QuillLevel, tag: String, throwable: Throwable?, message: String) {
        // An empty prefix uses the tag unchanged instead of producing "-tag".
        val logTag = if (tagPrefix.isEmpty()) tag else "$tagPrefix-$tag"
        when (level) {
            QuillLevel.DEBUG -> Log.d(logTag, message, throwable)
            QuillLevel.INFO -> Log.i(logTag, message, throwable)
            QuillLevel.WARN -> Log.w(logTag, message, throwable)
            QuillLevel.ERROR -> Log.e(logTag, message, throwable)
        }
    }
}
