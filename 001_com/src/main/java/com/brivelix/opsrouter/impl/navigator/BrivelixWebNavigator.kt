/*
 * Opens a URL in BrivelixWebActivity after converting the router's token and cookie hints into the
 * web module's own enums. A thrown RuntimeException is logged at ERROR and turned into false, so
 * callers see a Boolean rather than an exception.
 */
package com.brivelix.opsrouter.impl.navigator

import android.content.Context
import com.brivelix.opsrouter.api.CookieInjectionPolicyHint
import com.brivelix.opsrouter.api.TokenSourceHint
import com.brivelix.opsrouter.api.navigator.OpsWebNavigator
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.cookie.WebCookieInjectionPolicy
import com.brivelix.web.ui.activity.BrivelixWebActivity

class BrivelixWebNavigator : OpsWebNavigator {
    override fun open(
        context: Context,
        url: String,
        tokenSource: TokenSourceHint,
        cookieInjectionPolicy: CookieInjectionPolicyHint
    ): Boolean {
        return try {
            BrivelixWebActivity.enter(
                context = context,
                url = url,
                tokenSource = tokenSource.toWebAuthMode(),
                cookieInjectionPolicy = cookieInjectionPolicy.toWebCookieInjectionPolicy()
            )
            // True only means enter returned without throwing; it does not report whether the page
            // loaded.
            true
        } catch (e: RuntimeException) {
            val level = QuillLevel.ERROR
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, TAG, e, "Open web failed.")
            }
            false
        }
    }

    /**
     * This is an exhaustive when without else: a new hint constant fails compilation until it is
     * mapped, rather than falling back silently.
     */
    private fun CookieInjectionPolicyHint.toWebCookieInjectionPolicy(): WebCookieInjectionPolicy {
        return when (this) {
            CookieInjectionPolicyHint.DEFAULT -> WebCookieInjectionPolicy.DEFAULT
            CookieInjectionPolicyHint.REMOTE_OPS_CONFIG -> WebCookieInjectionPolicy.REMOTE_OPS_CONFIG
        }
    }

    /**
     * Maps one-to-one by name; like the cookie mapping, it has no default branch.
     */
    private fun TokenSourceHint.toWebAuthMode(): WebAuthMode {
        return when (this) {
            TokenSourceHint.CENTER -> WebAuthMode.CENTER
            TokenSourceHint.TENANT -> WebAuthMode.TENANT
        }
    }

    private companion object {
        private const val TAG = "BrivelixWebNavigator"
    }
}
