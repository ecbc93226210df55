/*
 * Maps an OpsRouteRequest to an OpsRouteTarget, returning null when nothing matches. Each private
 * helper returns null on no match, and parse decides whether to fall through to the next one or
 * stop. Constructor settings are the only shared state: allowLegacyBrandRoutes gates both legacy
 * branches, while expectedHost and strictHostCheck affect only the custom-scheme host routes.
 */
package com.brivelix.opsrouter.impl.parse

import com.brivelix.opsrouter.api.FeaturePageKind
import com.brivelix.opsrouter.api.H5TokenPolicy
import com.brivelix.opsrouter.api.NativeContentKind
import com.brivelix.opsrouter.api.OpsRouteRequest
import com.brivelix.opsrouter.api.OpsRouteTarget
import com.brivelix.opsrouter.api.TokenSourceHint
import java.net.URI

/**
 * 路由地址解析：`jumpType != 0` 走原生内容跳转；http(s) 地址走 Web；
 * 其余依次识别原生路由、旧品牌 scheme、旧 content 页。公开入口：[parse]。
 *
 * 子解析器可注入，便于测试验证优先级。
 */
class OpsRouteParser(
    private val expectedHost: String,
    private val strictHostCheck: Boolean = true,
    private val allowLegacyBrandRoutes: Boolean = false,
    private val nativeRouteParser: NativeRouteParser = NativeRouteParser(),
    private val legacyUrlSchemeParser: BrivelixUrlSchemeParser = BrivelixUrlSchemeParser(),
) {

    fun parse(request: OpsRouteRequest): OpsRouteTarget? {
        // Any non-zero jumpType returns here, so the url is never consulted; for example jumpType
        // 5 yields null even with a valid url.
        request.jumpType?.takeIf { it != 0 }?.let {
            return parseNativeJump(it, request.jumpTarget, request.nativeContentExtras)
        }
        // A whitespace-only url becomes empty and returns null, and the trimmed form is what a Web
        // target carries.
        val url = request.url.trim()
        if (url.isEmpty()) return null
        // The http(s) prefix check ignores case. Other urls try native routes first, then brand
        // routes, then content pages, so a native route wins even if it contains "brivelix".
        if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) {
            nativeRouteParser.parse(url)?.let { return it }
            // Once the url contains "brivelix", the brand-route result is final. Content pages are
            // not tried, even when that result is null.
            if (url.contains("brivelix", ignoreCase = true)) {
                return parseLegacyBrandRoute(url)
            }
            parseLegacyContentPage(url)?.let { return it }
            return null
        }
        return OpsRouteTarget.Web(
            url = url,
            tokenSource = resolveTokenSource(request.h5TokenPolicy, request.tokenSource),
            cookieInjectionPolicy = request.cookieInjectionPolicy,
        )
    }

    private fun parseNativeJump(
        jumpType: Int,
        jumpTarget: String?,
        extras: Map<String, String>?,
    ): OpsRouteTarget.NativeContent? {
        // A null or non-numeric jumpTarget such as "12a" returns null before the jump type is
        // checked.
        val id = jumpTarget?.toLongOrNull() ?: return null
        val kind = when (jumpType) {
            1 -> NativeContentKind.COURSE
            2 -> NativeContentKind.ARTICLE
            3 -> NativeContentKind.VIDEO
            4 -> NativeContentKind.COLLECTION
            else -> return null
        }
        // A null extras map becomes an empty one, so NativeContent never holds null extras.
        return OpsRouteTarget.NativeContent(kind = kind, contentId = id, extras = extras.orEmpty())
    }

    private fun parseLegacyBrandRoute(url: String): OpsRouteTarget? {
        // With legacy routes off, any non-native url containing "brivelix" ends as null.
        if (!allowLegacyBrandRoutes) return null
        // The injected scheme parser wins, and host parsing is only its fallback.
        legacyUrlSchemeParser.parse(url)?.let { return it }
        return parseLegacyHost(url)
    }

    private fun parseLegacyHost(url: String): OpsRouteTarget? {
        // A string the URI constructor rejects gives null instead of throwing.
        val uri = runCatching { URI(url) }.getOrNull() ?: return null
        val scheme = uri.scheme ?: return null
        // Unlike the http(s) check in parse, this comparison is case-sensitive.
        if (scheme != "brivelix2025") return null
        // With strict checking, a uri without a host fails, since its null host never equals
        // expectedHost.
        if (strictHostCheck && uri.host != expectedHost) return null
        // An opaque uri such as "brivelix2025:main" has no path and returns null.
        val path = uri.path ?: return null
        return when (path) {
            "/main" -> {
                // "?tab=EARN" gives MainTab("EARN"), a missing tab gives "HOME", and "?tab=" gives
                // an empty tab.
                val tab = url.queryParameters()["tab"] ?: "HOME"
                OpsRouteTarget.MainTab(tab = tab)
            }
            "/earn" -> OpsRouteTarget.MainTab(tab = "EARN")
            "/ai_tool_channel" -> OpsRouteTarget.FeaturePage(FeaturePageKind.AI_TOOL_CHANNEL)
            "/sign" -> OpsRouteTarget.FeaturePage(FeaturePageKind.USER_SIGN)
            "/course" -> OpsRouteTarget.FeaturePage(FeaturePageKind.ELDERLY_UNIVERSITY)
            else -> null
        }
    }

    private fun parseLegacyContentPage(url: String): OpsRouteTarget.FeaturePage? {
        if (!allowLegacyBrandRoutes) return null
        // The match covers the whole string, so a query or trailing slash misses.
        val kind = when (url) {
            "content://page.health_manager" -> FeaturePageKind.HEALTH_HOME
            "content://page.health_record" -> FeaturePageKind.HEALTH_RECORD
            "content://page.elderly_univerity" -> FeaturePageKind.ELDERLY_UNIVERSITY
            "content://page.ai_tool_channel" -> FeaturePageKind.AI_TOOL_CHANNEL
            "content://page.task_center" -> FeaturePageKind.TASK_CENTER
            "content://page.community/home" -> FeaturePageKind.COMMUNITY_HOME
            else -> null
        }
        if (kind != null) return OpsRouteTarget.FeaturePage(kind)
        // Only the profile page ignores its query, which must carry the id.
        return if (url.substringBefore("?") == "content://page.community/profile/detail") {
            parseLegacyCommunityProfile(url)
        } else {
            null
        }
    }

    private fun parseLegacyCommunityProfile(url: String): OpsRouteTarget.FeaturePage? {
        val params = url.queryParameters()
        // The id is rewritten from the parsed Long, so "007" is passed on as "7"; zero and
        // negative ids are refused next.
        val id = params["id"]?.toLongOrNull() ?: return null
        if (id <= 0) return null
        return OpsRouteTarget.FeaturePage(
            page = FeaturePageKind.COMMUNITY_PROFILE,
            extras = mapOf("id" to id.toString()),
        )
    }

    /**
     * Only FROM_SOURCE keeps the caller's hint; both other policies override it.
     */
    private fun resolveTokenSource(policy: H5TokenPolicy, source: TokenSourceHint): TokenSourceHint =
        when (policy) {
            H5TokenPolicy.ALWAYS_CENTER -> TokenSourceHint.CENTER
            H5TokenPolicy.ALWAYS_TENANT -> TokenSourceHint.TENANT
            H5TokenPolicy.FROM_SOURCE -> source
        }
}
