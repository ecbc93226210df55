/*
 * Models the destinations a route request can resolve to, as OpsRouter.parse returns them: a main
 * tab, native content by id, a feature page, or a web URL.
 */
package com.brivelix.opsrouter.api

sealed interface OpsRouteTarget {
    data class MainTab(val tab: String) : OpsRouteTarget
    data class NativeContent(
        val kind: NativeContentKind,
        val contentId: Long,
        val extras: Map<String, String> = emptyMap(),
    ) : OpsRouteTarget
    data class FeaturePage(
        val page: FeaturePageKind,
        val extras: Map<String, String> = emptyMap(),
    ) : OpsRouteTarget
    /**
     * A web target keeps its token-source and cookie-injection hints alongside the URL.
     */
    data class Web(
        val url: String,
        val tokenSource: TokenSourceHint,
        val cookieInjectionPolicy: CookieInjectionPolicyHint,
    ) : OpsRouteTarget
}
