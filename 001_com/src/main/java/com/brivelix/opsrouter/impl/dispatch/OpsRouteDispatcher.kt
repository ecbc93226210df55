/*
 * Routes a parsed target to one of four navigators by its subtype. It passes along only the fields
 * that navigator needs and returns the navigator's Boolean result unchanged.
 */
package com.brivelix.opsrouter.impl.dispatch

import android.content.Context
import com.brivelix.opsrouter.api.OpsRouteTarget
import com.brivelix.opsrouter.api.navigator.OpsFeaturePageNavigator
import com.brivelix.opsrouter.api.navigator.OpsMainTabNavigator
import com.brivelix.opsrouter.api.navigator.OpsNativeContentNavigator
import com.brivelix.opsrouter.api.navigator.OpsWebNavigator

class OpsRouteDispatcher(
    private val nativeContentNavigator: OpsNativeContentNavigator,
    private val featurePageNavigator: OpsFeaturePageNavigator,
    private val webNavigator: OpsWebNavigator,
    private val mainTabNavigator: OpsMainTabNavigator
) {
    fun execute(context: Context, target: OpsRouteTarget): Boolean {
        // The when is an expression with no else, so it must cover every OpsRouteTarget subtype;
        // adding a subtype breaks compilation here until a branch and navigator are added.
        return when (target) {
            is OpsRouteTarget.NativeContent -> nativeContentNavigator.open(
                context = context,
                kind = target.kind,
                contentId = target.contentId,
                extras = target.extras
            )

            is OpsRouteTarget.FeaturePage -> featurePageNavigator.open(
                context = context,
                page = target.page,
                extras = target.extras
            )

            is OpsRouteTarget.Web -> webNavigator.open(
                context = context,
                url = target.url,
                tokenSource = target.tokenSource,
                cookieInjectionPolicy = target.cookieInjectionPolicy
            )

            is OpsRouteTarget.MainTab -> mainTabNavigator.open(
                context = context,
                tab = target.tab
            )
        }
    }
}
