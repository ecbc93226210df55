/*
 * Resolves ydj: links into route targets. The host and path are joined into a route key, and that
 * key picks one of five sub-parsers, each of which returns null unless the key is its own. The
 * first non-null result wins. The sub-parsers turn query values into a web target, a relative
 * live-room page, native content with extras, a main tab or a feature page. Missing or invalid
 * required values make the whole parse return null.
 */
package com.brivelix.opsrouter.impl.parse

import com.brivelix.opsrouter.api.CookieInjectionPolicyHint
import com.brivelix.opsrouter.api.FeaturePageKind
import com.brivelix.opsrouter.api.NativeContentKind
import com.brivelix.opsrouter.api.OpsRouteTarget
import com.brivelix.opsrouter.api.TokenSourceHint
import java.net.URI
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class NativeRouteParser {
    fun parse(url: String): OpsRouteTarget? {
        // Strings that java.net.URI rejects, such as ones with spaces or stray '%' signs, return
        // null instead of throwing.
        val uri = runCatching { URI(url) }.getOrNull() ?: return null
        // The scheme match ignores case, but the route keys below are matched case-sensitively. A
        // link with no scheme fails this check.
        if (!uri.scheme.equals(YDJ_SCHEME, ignoreCase = true)) return null
        val route = uri.routeKey() ?: return null
        // Query values are read from the raw string, not from the URI, so the URI is used only for
        // the scheme, host and path.
        val parameters = url.queryParameters()
        // The route sets of the sub-parsers do not overlap. A known route whose required parameter
        // is bad therefore falls through every later parser and yields null.
        return parseWeb(route, parameters)
            ?: parseLiveRoom(route, parameters)
            ?: parseNativeContent(route, parameters)
            ?: parseMainTab(route, parameters)
            ?: parseFeaturePage(route, parameters)
    }

    /**
     * "url" is preferred over "path", and each is trimmed, so url=" " with path="/a" targets "/a".
     * Without a token scope hint the target uses TENANT.
     */
    private fun parseWeb(route: String, parameters: Map<String, String>): OpsRouteTarget.Web? {
        if (route != ROUTE_WEB) return null
        val target = firstNotBlank(parameters["url"], parameters["path"]) ?: return null
        return OpsRouteTarget.Web(
            url = target,
            tokenSource = parameters["scope"].toTokenSourceHint(),
            cookieInjectionPolicy = parameters["cookie"].toCookiePolicyHint(),
        )
    }

    /**
     * Builds a relative page URL in insertion order, starting with activityId. For example,
     * id=42&source=home gives "/pages/index/alive?activityId=42&source=home". Both "tenantId" and
     * "tenantid" are copied under their own spelling when present.
     */
    private fun parseLiveRoom(route: String, parameters: Map<String, String>): OpsRouteTarget.Web? {
        if (route != ROUTE_LIVE_ROOM) return null
        val activityId = parameters["id"]?.trim()?.takeIf { it.isNotBlank() } ?: return null
        val queryParameters = linkedMapOf<String, String>()
        queryParameters[LIVE_ROOM_ACTIVITY_ID_QUERY] = activityId
        parameters.putParameterIfNotBlank(queryParameters, "tenantId")
        parameters.putParameterIfNotBlank(queryParameters, "tenantid")
        parameters.putParameterIfNotBlank(queryParameters, "title")
        parameters.putParameterIfNotBlank(queryParameters, "source")
        return OpsRouteTarget.Web(
            url = buildRelativePath(LIVE_ROOM_PATH, queryParameters),
            tokenSource = TokenSourceHint.TENANT,
            cookieInjectionPolicy = CookieInjectionPolicyHint.DEFAULT,
        )
    }

    /**
     * Each content kind has two route spellings, such as "content/article" and "article/detail",
     * that give the same result.
     */
    private fun parseNativeContent(route: String, parameters: Map<String, String>): OpsRouteTarget.NativeContent? {
        val kind = when (route) {
            ROUTE_ARTICLE_DETAIL,
            ROUTE_ARTICLE_DETAIL_ALIAS,
            -> NativeContentKind.ARTICLE
            ROUTE_ARTICLE_VIDEO,
            ROUTE_ARTICLE_VIDEO_ALIAS,
            -> NativeContentKind.VIDEO_ARTICLE
            ROUTE_VIDEO_PLAY,
            ROUTE_VIDEO_PLAY_ALIAS,
            -> NativeContentKind.VIDEO
            ROUTE_VIDEO_COLLECTION,
            ROUTE_VIDEO_COLLECTION_ALIAS,
            -> NativeContentKind.COLLECTION
            ROUTE_COURSE_DETAIL,
            ROUTE_COURSE_DETAIL_ALIAS,
            -> NativeContentKind.COURSE
            else -> return null
        }
        // The id must parse as a Long above zero, so "0", "-3" and "abc" all give null.
        val id = parameters["id"]?.toLongOrNull()?.takeIf { it > 0 } ?: return null
        return OpsRouteTarget.NativeContent(kind, id, contentExtras(kind, parameters))
    }

    /**
     * Builds the extras passed with a content target, keeping insertion order and dropping blank
     * values. For VIDEO, feed_ids is stored under the key video_feed_ids. The listed keys are then
     * copied trimmed under their own names. Finally, for a COLLECTION, video_feed_ids is filled
     * from the initial video id.
     */
    private fun contentExtras(
        kind: NativeContentKind,
        parameters: Map<String, String>,
    ): Map<String, String> {
        val extras = linkedMapOf<String, String>()
        val videoFeedIds = parameters["feed_ids"]?.trim().orEmpty()
        if (kind == NativeContentKind.VIDEO && videoFeedIds.isNotEmpty()) {
            extras["video_feed_ids"] = videoFeedIds
        }
        // Both spellings, initialVideoId and initialVideoID, are copied as separate keys when
        // present.
        listOf(
            "contentTypeSecondary",
            "source",
            "bannerId",
            "collectionId",
            "collectionTitle",
            "initialVideoId",
            "initialVideoID",
            "videoId",
            "source_page",
            "source_tab_id",
            "source_tab_name",
        ).forEach { key ->
            extras.putContentExtra(parameters, key)
        }
        extras.putCollectionInitialVideoFeedIds(kind, parameters)
        return extras
    }

    private fun MutableMap<String, String>.putContentExtra(
        parameters: Map<String, String>,
        key: String,
    ) {
        val value = parameters[key]?.trim().orEmpty()
        if (value.isNotEmpty()) {
            this[key] = value
        }
    }

    /**
     * For a collection link with videoId=7, the extras hold both videoId=7 and video_feed_ids=7.
     * The first non-blank of initialVideoId, initialVideoID and videoId wins.
     */
    private fun MutableMap<String, String>.putCollectionInitialVideoFeedIds(
        kind: NativeContentKind,
        parameters: Map<String, String>,
    ) {
        // Non-collection kinds are skipped, and so is a map that already holds video_feed_ids.
        if (kind != NativeContentKind.COLLECTION || containsKey("video_feed_ids")) return
        val initialVideoId = firstNotBlank(
            parameters["initialVideoId"],
            parameters["initialVideoID"],
            parameters["videoId"],
        )
        if (initialVideoId != null) {
            this["video_feed_ids"] = initialVideoId
        }
    }

    private fun parseMainTab(route: String, parameters: Map<String, String>): OpsRouteTarget.MainTab? {
        if (route != ROUTE_MAIN_TAB) return null
        // The tab value is not trimmed. A missing, empty or all-whitespace tab falls back to
        // "HOME", while " news " is passed through as it is.
        return OpsRouteTarget.MainTab(parameters["tab"]?.takeIf { it.isNotBlank() } ?: "HOME")
    }

    /**
     * Maps fixed route keys to feature pages. The three search routes all open LIFE_SEARCH, and
     * both task-center spellings open TASK_CENTER. The scale sub-routes are exact keys, so
     * "smart-hardware/scale/bind" never matches the plain "smart-hardware/scale" entry.
     */
    private fun parseFeaturePage(route: String, parameters: Map<String, String>): OpsRouteTarget.FeaturePage? {
        return when (route) {
            ROUTE_HEALTH_HOME -> OpsRouteTarget.FeaturePage(FeaturePageKind.HEALTH_HOME)
            ROUTE_HEALTH_RECORD -> OpsRouteTarget.FeaturePage(FeaturePageKind.HEALTH_RECORD)
            ROUTE_LIFE_SEARCH,
            ROUTE_ARTICLE_SEARCH,
            ROUTE_COURSE_SEARCH,
            -> OpsRouteTarget.FeaturePage(FeaturePageKind.LIFE_SEARCH)
            ROUTE_TASK_CENTER,
            ROUTE_TASK_CENTER_UNDERSCORE,
            -> OpsRouteTarget.FeaturePage(FeaturePageKind.TASK_CENTER)
            ROUTE_USER_SIGN -> OpsRouteTarget.FeaturePage(FeaturePageKind.USER_SIGN)
            ROUTE_COMMUNITY_HOME -> OpsRouteTarget.FeaturePage(FeaturePageKind.COMMUNITY_HOME)
            ROUTE_AI_TOOL_CHANNEL -> OpsRouteTarget.FeaturePage(FeaturePageKind.AI_TOOL_CHANNEL)
            ROUTE_COURSE_HOME -> OpsRouteTarget.FeaturePage(FeaturePageKind.ELDERLY_UNIVERSITY)
            ROUTE_SMART_HARDWARE_SCALE_BIND ->
                OpsRouteTarget.FeaturePage(FeaturePageKind.IOT_SCALE_CONNECT_PREP)
            ROUTE_SMART_HARDWARE_SCALE -> OpsRouteTarget.FeaturePage(FeaturePageKind.IOT_SCALE_MEASURE)
            ROUTE_SMART_HARDWARE_SCALE_PROFILE ->
                OpsRouteTarget.FeaturePage(FeaturePageKind.IOT_SCALE_USER_PROFILE)
            ROUTE_SMART_HARDWARE_SCALE_DEVICE ->
                OpsRouteTarget.FeaturePage(FeaturePageKind.IOT_SCALE_DEVICE_MANAGE)
            ROUTE_SMART_HARDWARE_SCALE_RECORDS ->
                OpsRouteTarget.FeaturePage(FeaturePageKind.IOT_SCALE_HISTORY)
            // Only the report and profile routes need a parameter. Without a valid one they return
            // null.
            ROUTE_SMART_HARDWARE_SCALE_REPORT -> parseScaleReport(parameters)
            ROUTE_COMMUNITY_PROFILE -> parseCommunityProfile(parameters)
            else -> null
        }
    }

    private fun parseScaleReport(parameters: Map<String, String>): OpsRouteTarget.FeaturePage? {
        // The id is re-rendered from the parsed Long, so measurementId=007 is stored as "7".
        // Values that are zero or negative are rejected.
        val measurementId = parameters["measurementId"]?.toLongOrNull()?.takeIf { it > 0 } ?: return null
        return OpsRouteTarget.FeaturePage(
            page = FeaturePageKind.IOT_SCALE_REPORT,
            extras = mapOf("measurementId" to measurementId.toString()),
        )
    }

    private fun parseCommunityProfile(parameters: Map<String, String>): OpsRouteTarget.FeaturePage? {
        val talkerId = parameters["id"]?.toLongOrNull()?.takeIf { it > 0 } ?: return null
        return OpsRouteTarget.FeaturePage(
            FeaturePageKind.COMMUNITY_PROFILE,
            mapOf("id" to talkerId.toString()),
        )
    }

    private fun URI.routeKey(): String? {
        val host = firstNotBlank(host, rawAuthority) ?: return null
        val path = path?.trim('/').orEmpty()
        return if (path.isBlank()) host else "$host/$path"
    }

    /**
     * The value is trimmed and compared in lower case. Only "center" selects CENTER, and any other
     * value, including a missing one, selects TENANT.
     */
    private fun String?.toTokenSourceHint(): TokenSourceHint {
        return when (this?.trim()?.lowercase()) {
            "center" -> TokenSourceHint.CENTER
            "tenant" -> TokenSourceHint.TENANT
            else -> TokenSourceHint.TENANT
        }
    }

    /**
     * "remote" and "remote_ops_config" are accepted in any case. Every other value, including
     * null, gives DEFAULT.
     */
    private fun String?.toCookiePolicyHint(): CookieInjectionPolicyHint {
        return when (this?.trim()?.lowercase()) {
            "remote", "remote_ops_config" -> CookieInjectionPolicyHint.REMOTE_OPS_CONFIG
            else -> CookieInjectionPolicyHint.DEFAULT
        }
    }

    /**
     * Returns the trimmed form of the first argument that is not blank, or null if there is none.
     */
    private fun firstNotBlank(vararg values: String?): String? {
        return values.asSequence()
            .mapNotNull { it?.trim() }
            .firstOrNull { it.isNotBlank() }
    }

    private fun Map<String, String>.putParameterIfNotBlank(
        target: MutableMap<String, String>,
        key: String,
    ) {
        val value = this[key]?.trim().orEmpty()
        if (value.isNotEmpty()) {
            target[key] = value
        }
    }

    /**
     * An empty map returns the bare path, with no '?' added.
     */
    private fun buildRelativePath(path: String, parameters: Map<String, String>): String {
        if (parameters.isEmpty()) return path
        val query = parameters.entries.joinToString("&") { (key, value) ->
            "${key.encodeQueryPart()}=${value.encodeQueryPart()}"
        }
        return "$path?$query"
    }

    /**
     * URLEncoder applies form encoding, so a space becomes "+" and "&" becomes "%26". Because of
     * this, values cannot split the query.
     */
    private fun String.encodeQueryPart(): String {
        return URLEncoder.encode(this, StandardCharsets.UTF_8.name())
    }

    private companion object {
        private const val YDJ_SCHEME = "ydj"
        private const val ROUTE_WEB = "web"
        private const val ROUTE_ARTICLE_DETAIL = "content/article"
        private const val ROUTE_ARTICLE_VIDEO = "content/article-video"
        private const val ROUTE_VIDEO_PLAY = "content/video"
        private const val ROUTE_VIDEO_COLLECTION = "content/video-collection"
        private const val ROUTE_COURSE_DETAIL = "content/course"
        private const val ROUTE_HEALTH_HOME = "health/home"
        private const val ROUTE_HEALTH_RECORD = "health/record"
        private const val ROUTE_LIFE_SEARCH = "life/search"
        private const val ROUTE_TASK_CENTER = "task-center"
        private const val ROUTE_TASK_CENTER_UNDERSCORE = "task_center"
        private const val ROUTE_USER_SIGN = "user/sign"
        private const val ROUTE_COMMUNITY_HOME = "community/home"
        private const val ROUTE_COMMUNITY_PROFILE = "community/profile"
        private const val ROUTE_AI_TOOL_CHANNEL = "ai-tool/channel"
        private const val ROUTE_COURSE_HOME = "course/home"
        private const val ROUTE_COURSE_DETAIL_ALIAS = "course/detail"
        private const val ROUTE_COURSE_SEARCH = "course/search"
        private const val ROUTE_ARTICLE_DETAIL_ALIAS = "article/detail"
        private const val ROUTE_ARTICLE_SEARCH = "article/search"
        private const val ROUTE_ARTICLE_VIDEO_ALIAS = "video/article"
        private const val ROUTE_VIDEO_PLAY_ALIAS = "video/detail"
        private const val ROUTE_VIDEO_COLLECTION_ALIAS = "video/collection"
        private const val ROUTE_LIVE_ROOM = "live/room"
        private const val ROUTE_SMART_HARDWARE_SCALE = "smart-hardware/scale"
        private const val ROUTE_SMART_HARDWARE_SCALE_BIND = "smart-hardware/scale/bind"
        private const val ROUTE_SMART_HARDWARE_SCALE_PROFILE = "smart-hardware/scale/profile"
        private const val ROUTE_SMART_HARDWARE_SCALE_DEVICE = "smart-hardware/scale/device"
        private const val ROUTE_SMART_HARDWARE_SCALE_RECORDS = "smart-hardware/scale/records"
        private const val ROUTE_SMART_HARDWARE_SCALE_REPORT = "smart-hardware/scale/report"
        private const val ROUTE_MAIN_TAB = "main/tab"
        private const val LIVE_ROOM_PATH = "/pages/index/alive"
        private const val LIVE_ROOM_ACTIVITY_ID_QUERY = "activityId"
    }
}
