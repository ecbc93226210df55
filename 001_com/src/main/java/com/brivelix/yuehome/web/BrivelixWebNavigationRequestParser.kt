/*
 * Turns JSON argument strings from a web bridge into BrivelixWebNavigationRequest values. Every
 * public entry first runs the raw string through parsePayload, so a null result means the input
 * was not a readable JSON object. parseNavigateToAppPage may unwrap a nested "args" string, lays
 * any "extraData" object over the top-level keys, then maps a cleaned path name to a request kind.
 * The helpers read fields leniently: ids accept positive numbers or numeric strings, booleans
 * accept several spellings, and the first usable key in each list wins.
 */
package com.brivelix.yuehome.web

import org.json.JSONObject

/**
 * Parser for Brivelix web navigation payloads.
 */
object BrivelixWebNavigationRequestParser {

    fun parseJumpToMain(args: String?): BrivelixWebNavigationRequest? {
        val data = parsePayload(args) ?: return null
        // parseTab gives HOME when no tab key is set. A null from fromBridgeValue for an unknown
        // name makes this whole call return null.
        val tab = parseTab(data, BrivelixMainTab.HOME) ?: return null
        return BrivelixWebNavigationRequest.MainTab(tab)
    }

    fun parseNavigateToAppPage(args: String?): BrivelixWebNavigationRequest? {
        val data = parseNavigatePayload(args) ?: return null
        val rawPath = data.optString(KEY_PATH, "")
        // Only outer slashes are stripped, so "/Feedback/" becomes "Feedback" and then matches
        // "feedback" once lowercased, while "a/b" keeps its inner slash.
        val path = rawPath.trim().trim('/')
        // Only the main, feedbackdetail and content branches read routeData. The path itself
        // always comes from the top level of data.
        val routeData = navigationData(data)
        // The constants are lowercase with no separators, so "switchTenant" matches but
        // "switch_tenant" or an empty path ends up as Unsupported.
        return when (path.lowercase()) {
            PATH_BACK -> BrivelixWebNavigationRequest.Back
            PATH_HOME -> BrivelixWebNavigationRequest.MainTab(BrivelixMainTab.HOME)
            PATH_MINE -> BrivelixWebNavigationRequest.MainTab(BrivelixMainTab.MINE)
            PATH_LIFE -> BrivelixWebNavigationRequest.MainTab(BrivelixMainTab.LIFE)
            // An unrecognised tab name makes this branch, and so the call, return null rather than
            // Unsupported.
            PATH_MAIN -> parseTab(routeData, BrivelixMainTab.HOME)
                ?.let(BrivelixWebNavigationRequest::MainTab)
            PATH_SWITCH_TENANT -> BrivelixWebNavigationRequest.AppPage(AppPageKind.SWITCH_TENANT)
            PATH_COURSE_SEARCH -> BrivelixWebNavigationRequest.AppPage(AppPageKind.COURSE_SEARCH)
            PATH_ARTICLE_SEARCH -> BrivelixWebNavigationRequest.AppPage(AppPageKind.ARTICLE_SEARCH)
            PATH_PROFILE -> BrivelixWebNavigationRequest.AppPage(AppPageKind.PROFILE)
            PATH_SETTING -> BrivelixWebNavigationRequest.AppPage(AppPageKind.SETTING)
            PATH_PERMISSION -> BrivelixWebNavigationRequest.AppPage(AppPageKind.PERMISSION)
            PATH_FEEDBACK -> BrivelixWebNavigationRequest.AppPage(AppPageKind.FEEDBACK)
            // Unlike the content routes below, which return null without an id, this branch
            // returns Invalid and keeps the path.
            PATH_FEEDBACK_DETAIL -> parseFeedbackDetail(path, routeData)
            PATH_FEEDBACK_LIST -> BrivelixWebNavigationRequest.AppPage(AppPageKind.FEEDBACK_LIST)
            PATH_RESERVATION -> BrivelixWebNavigationRequest.AppPage(AppPageKind.RESERVATION)
            PATH_COLLECTION -> BrivelixWebNavigationRequest.AppPage(AppPageKind.COLLECTION)
            PATH_AD_MANAGER -> BrivelixWebNavigationRequest.AppPage(AppPageKind.AD_MANAGER)
            PATH_BROWSER_HISTORY -> BrivelixWebNavigationRequest.AppPage(AppPageKind.BROWSER_HISTORY)
            // The specific id key is tried before the generic "id". If neither holds a positive
            // value, the result is null.
            PATH_ARTICLE -> parseContent(routeData, ContentRequestKind.ARTICLE, KEY_ARTICLE_ID, KEY_ID)
            PATH_COURSE -> parseContent(routeData, ContentRequestKind.COURSE, KEY_COURSE_ID, KEY_ID)
            PATH_VIDEO -> parseContent(routeData, ContentRequestKind.VIDEO, KEY_VIDEO_ID, KEY_ID)
            PATH_VIDEO_ARTICLE -> parseContent(routeData, ContentRequestKind.VIDEO_ARTICLE, KEY_VIDEO_ID, KEY_ID)
            PATH_VIDEO_COLLECTION -> parseContent(routeData, ContentRequestKind.VIDEO_COLLECTION, KEY_COLLECTION_ID, KEY_ID)
            PATH_QR_SCAN -> BrivelixWebNavigationRequest.QrScan
            PATH_CUSTOMER_SERVICE -> BrivelixWebNavigationRequest.AppPage(AppPageKind.CUSTOMER_SERVICE)
            PATH_ABOUT_US -> BrivelixWebNavigationRequest.AppPage(AppPageKind.ABOUT_US)
            PATH_LOGIN -> BrivelixWebNavigationRequest.Login
            PATH_CLOSE -> BrivelixWebNavigationRequest.Close
            else -> BrivelixWebNavigationRequest.Unsupported(path)
        }
    }

    fun parseContentMethod(
        arguments: String?,
        kind: ContentRequestKind,
        identifierKey: String
    ): BrivelixWebNavigationRequest? {
        // No "id" fallback and no extraData merging here. Only identifierKey on the top-level
        // object is read.
        val data = parsePayload(arguments) ?: return null
        return parseContent(data, kind, identifierKey)
    }

    private fun parseNavigatePayload(args: String?): JSONObject? {
        val data = parsePayload(args) ?: return null
        // A top-level path means the payload already is the route. Otherwise an "args" string such
        // as {"args":"{\"path\":\"home\"}"} is parsed as the real payload, and a non-JSON args
        // value yields null.
        if (data.optString(KEY_PATH, "").isNotBlank()) return data
        val payload = data.optString(KEY_ARGS, "").trim()
        if (payload.isBlank()) return data
        return parsePayload(payload)
    }

    private fun parseContent(
        data: JSONObject,
        kind: ContentRequestKind,
        vararg idKeys: String
    ): BrivelixWebNavigationRequest? {
        val id = firstPositiveLong(data, *idKeys) ?: return null
        return BrivelixWebNavigationRequest.Content(kind, id)
    }

    private fun parseFeedbackDetail(path: String, data: JSONObject): BrivelixWebNavigationRequest {
        val id = firstPositiveLong(data, KEY_FEEDBACK_ID, KEY_ID)
            ?: return BrivelixWebNavigationRequest.Invalid(path, "missing feedbackId")
        val evaluate = firstBoolean(data, false, KEY_EVALUATE, KEY_FEEDBACK_EVALUATE)
        return BrivelixWebNavigationRequest.FeedbackDetail(id, evaluate)
    }

    private fun parseTab(data: JSONObject, defaultTab: BrivelixMainTab): BrivelixMainTab? {
        val raw = firstNotBlankString(data, KEY_TAB, KEY_TAB_NAME, KEY_HOME_TAB_NAME)
        // A missing or blank tab name falls back to defaultTab. Only a non-blank name is passed to
        // fromBridgeValue.
        if (raw.isBlank()) return defaultTab
        return BrivelixMainTab.fromBridgeValue(raw)
    }

    private fun parsePayload(args: String?): JSONObject? {
        val payload = args?.trim().orEmpty()
        // Null or blank input becomes an empty object, so callers fall back to their defaults
        // instead of failing.
        if (payload.isEmpty()) return JSONObject()
        // Arrays or plain text are rejected here. Malformed objects are turned into null by
        // runCatching on the next line.
        if (!payload.startsWith("{")) return null
        return runCatching { JSONObject(payload) }.getOrNull()
    }

    private fun navigationData(data: JSONObject): JSONObject {
        // extraData may be a nested object or a string holding one. Any other value leaves data
        // unchanged.
        val extraData = optJsonObjectOrString(data, KEY_EXTRA_DATA) ?: return data
        val merged = JSONObject()
        data.keys().forEach { key ->
            if (key != KEY_EXTRA_DATA) merged.put(key, data.opt(key))
        }
        // Entries from extraData are written last and overwrite top-level ones. For example,
        // top-level id 1 with extraData id 2 gives 2.
        extraData.keys().forEach { key ->
            merged.put(key, extraData.opt(key))
        }
        return merged
    }

    private fun optJsonObjectOrString(source: JSONObject, name: String): JSONObject? {
        source.optJSONObject(name)?.let { return it }
        val raw = source.optString(name, "").trim()
        if (!raw.startsWith("{")) return null
        // raw starts with "{" here, so parsePayload either returns a parsed object or null for
        // malformed text.
        return parsePayload(raw)
    }

    private fun firstNotBlankString(source: JSONObject, vararg names: String): String {
        names.forEach { name ->
            val value = source.optString(name, "").trim()
            if (value.isNotBlank()) return value
        }
        return ""
    }

    private fun firstPositiveLong(source: JSONObject, vararg names: String): Long? {
        names.forEach { name ->
            val value = when (val raw = source.opt(name)) {
                is Number -> raw.toLong()
                is String -> raw.trim().toLongOrNull()
                else -> null
            }
            // Zero, negative or unparsable values do not stop the search. The next key is tried
            // instead.
            if (value != null && value > 0L) return value
        }
        return null
    }

    private fun firstBoolean(source: JSONObject, defaultValue: Boolean, vararg names: String): Boolean {
        names.forEach { name ->
            val value = source.opt(name)
            when (value) {
                is Boolean -> return value
                is Number -> return value.toInt() != 0
                is String -> when (value.trim().lowercase()) {
                    "1", "y", "yes", "true" -> return true
                    "0", "n", "no", "false" -> return false
                }
            }
        }
        // The default is used only when no listed key holds a recognisable value.
        return defaultValue
    }

    /**
     * JSON key lookups are case-sensitive, unlike path matching.
     */
    private const val KEY_PATH = "path"
    private const val KEY_ARGS = "args"
    private const val KEY_EXTRA_DATA = "extraData"
    private const val KEY_ID = "id"
    private const val KEY_TAB = "tab"
    private const val KEY_TAB_NAME = "tabName"
    private const val KEY_HOME_TAB_NAME = "home_tab_name"
    private const val KEY_ARTICLE_ID = "articleId"
    private const val KEY_COURSE_ID = "courseId"
    private const val KEY_VIDEO_ID = "videoId"
    private const val KEY_COLLECTION_ID = "collectionId"
    private const val KEY_FEEDBACK_ID = "feedbackId"
    private const val KEY_EVALUATE = "evaluate"
    private const val KEY_FEEDBACK_EVALUATE = "feedbackEvaluate"

    /**
     * Paths are compared after lowercasing, so these values must stay lowercase to be reachable.
     */
    private const val PATH_BACK = "back"
    private const val PATH_MAIN = "main"
    private const val PATH_HOME = "home"
    private const val PATH_MINE = "mine"
    private const val PATH_LIFE = "life"
    private const val PATH_SWITCH_TENANT = "switchtenant"
    private const val PATH_COURSE_SEARCH = "coursesearch"
    private const val PATH_ARTICLE_SEARCH = "articlesearch"
    private const val PATH_PROFILE = "profile"
    private const val PATH_SETTING = "setting"
    private const val PATH_PERMISSION = "permission"
    private const val PATH_FEEDBACK = "feedback"
    private const val PATH_FEEDBACK_DETAIL = "feedbackdetail"
    private const val PATH_FEEDBACK_LIST = "feedbacklist"
    private const val PATH_RESERVATION = "reservation"
    private const val PATH_COLLECTION = "collection"
    private const val PATH_AD_MANAGER = "admanager"
    private const val PATH_BROWSER_HISTORY = "browserhistory"
    private const val PATH_ARTICLE = "article"
    private const val PATH_COURSE = "course"
    private const val PATH_VIDEO = "video"
    private const val PATH_VIDEO_ARTICLE = "videoarticle"
    private const val PATH_VIDEO_COLLECTION = "videocollection"
    private const val PATH_QR_SCAN = "qrscan"
    private const val PATH_CUSTOMER_SERVICE = "customerservice"
    private const val PATH_ABOUT_US = "aboutus"
    private const val PATH_LOGIN = "login"
    private const val PATH_CLOSE = "close"
}
