/*
 * Stands in for the feature page navigator. Every open call reports failure by returning false and
 * ignores the page and extras. It publishes a warning only when Quill selects writers for the WARN
 * level and this tag.
 */
package com.brivelix.opsrouter.impl.navigator

import android.content.Context
import com.brivelix.opsrouter.api.FeaturePageKind
import com.brivelix.opsrouter.api.navigator.OpsFeaturePageNavigator
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter

class PlaceholderFeaturePageNavigator : OpsFeaturePageNavigator {

    override fun open(
        context: Context,
        page: FeaturePageKind,
        extras: Map<String, String>,
    ): Boolean {
        val level = QuillLevel.WARN
        // An empty selection means no writer accepts this level and tag, so publishing is skipped.
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, level, TAG, null, "Feature page navigator is not available.")
        }
        return false
    }

    private companion object {
        private const val TAG = "PlaceholderFeaturePage"
    }
}
