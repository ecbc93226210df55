/*
 * Opens a web URL along with the token-source and cookie-injection hints that OpsRouteTarget.Web
 * carries; returns a Boolean.
 */
package com.brivelix.opsrouter.api.navigator

import android.content.Context
import com.brivelix.opsrouter.api.CookieInjectionPolicyHint
import com.brivelix.opsrouter.api.TokenSourceHint

interface OpsWebNavigator {
    fun open(
        context: Context,
        url: String,
        tokenSource: TokenSourceHint,
        cookieInjectionPolicy: CookieInjectionPolicyHint,
    ): Boolean
}
