/*
 * Starts Bugly crash reporting for the application unless the app id is blank, and reports either
 * outcome through the Quill writers under one tag.
 */
package com.brivelix.yuehome.init

import android.app.Application
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import com.tencent.bugly.crashreport.CrashReport

object BuglyInitializer {
    private const val TAG = "BuglyInitializer"

    fun initialize(application: Application) {
        // Because of trim, an id of only whitespace counts as empty and skips initialization with
        // a warning.
        val appId = "YOUR_BUGLY_APP_ID".trim()
        if (appId.isEmpty()) {
            log(QuillLevel.WARN, "Bugly appId is empty.")
            return
        }

        CrashReport.initCrashReport(application, appId, false)
        log(QuillLevel.INFO, "Bugly initialized.")
    }

    private fun log(level: QuillLevel, message: String) {
        // Nothing is published when no writer is selected for this level and tag.
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) return

        Quill.publish(writers, level, TAG, null, message)
    }
}
