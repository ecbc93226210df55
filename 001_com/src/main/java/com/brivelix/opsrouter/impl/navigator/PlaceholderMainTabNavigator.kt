/*
 * Stands in for the main tab navigator by ignoring the context and tab. It publishes a warning
 * only when Quill selects writers for WARN and this tag, and returns false so callers see the tab
 * was not opened.
 */
package com.brivelix.opsrouter.impl.navigator

import android.content.Context
import com.brivelix.opsrouter.api.navigator.OpsMainTabNavigator
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter

class PlaceholderMainTabNavigator : OpsMainTabNavigator {

    override fun open(
        context: Context,
        tab: String,
    ): Boolean {
        val level = QuillLevel.WARN
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, level, TAG, null, "Main tab navigator is not available.")
        }
        return false
    }

    private companion object {
        private const val TAG = "PlaceholderMainTab"
    }
}
