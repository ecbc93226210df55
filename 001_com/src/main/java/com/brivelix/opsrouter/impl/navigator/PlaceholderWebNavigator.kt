/*
 * Stands in for the web navigator. The URL, token source and cookie injection hints are all
 * ignored. A warning is published only if Quill selects writers for the WARN level and this tag,
 * and false is returned to signal that no page was opened.
 */
package com.brivelix.opsrouter.impl.navigator

import android.content.Context
import com.brivelix.opsrouter.api.CookieInjectionPolicyHint
import com.brivelix.opsrouter.api.TokenSourceHint
import com.brivelix.opsrouter.api.navigator.OpsWebNavigator
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter

class PlaceholderWebNavigator : OpsWebNavigator {

    override fun open(
        context: Context,
        url: String,
        tokenSource: TokenSourceHint,
        cookieInjectionPolicy: CookieInjectionPolicyHint,
    ): Boolean {
        val level = QuillLevel.WARN
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, level, TAG, null, "Web navigator is not available.")
        }
        return false
    }

    private companion object {
        private const val TAG = "PlaceholderWeb"
    }
}
