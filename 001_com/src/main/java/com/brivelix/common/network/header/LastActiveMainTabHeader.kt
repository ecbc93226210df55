/*
 * Holds the last top-level tab in a volatile field and copies it onto OkHttp requests,
 * DownloadManager requests and web URLs. While the field is still null, every add method returns
 * its input untouched.
 */
package com.brivelix.common.network.header

import android.app.DownloadManager
import android.net.Uri
import okhttp3.Request

/**
 * 取值为 home / life / mine。
 * 发 HTTP 与 DownloadManager 带头 [HEADER_KEY]；WebView 在 [appendToWebUrl] 中拼 [WEB_QUERY_KEY] 查询参数。
 * 顶层 tab 切换时调用 [update] 维护当前值。
 */
object LastActiveMainTabHeader {
    const val HEADER_KEY = "x-bs-last-active-tab"
    private const val WEB_QUERY_KEY = "tab"

    private const val VALUE_HOME = "home"
    private const val VALUE_LIFE = "life"
    private const val VALUE_MINE = "mine"

    @Volatile
    private var lastActiveTabValue: String? = null

    /**
     * Values outside the three constants are ignored and the previous value stays; the match is
     * case-sensitive, so "Home" changes nothing.
     */
    fun update(value: String) {
        if (value.isAllowedValue()) {
            lastActiveTabValue = value
        }
    }

    fun addTo(builder: Request.Builder): Request.Builder {
        val tab = lastActiveTabValue ?: return builder
        // header replaces any tab header the caller already set.
        return builder.header(HEADER_KEY, tab)
    }

    fun addTo(request: DownloadManager.Request): DownloadManager.Request {
        val tab = lastActiveTabValue ?: return request
        request.addRequestHeader(HEADER_KEY, tab)
        return request
    }

    fun appendToWebUrl(url: String): String {
        val tab = lastActiveTabValue ?: return url
        // Any parse or build failure falls back to the unchanged url.
        return runCatching {
            val uri = Uri.parse(url)
            // Opaque URIs such as mailto: are left alone, and a URL already carrying the tab
            // parameter is not given a second one.
            if (!uri.isHierarchical || uri.hasWebTabQuery()) return@runCatching url
            uri.buildUpon()
                .appendQueryParameter(WEB_QUERY_KEY, tab)
                .build()
                .toString()
        }.getOrDefault(url)
    }

    private fun Uri.hasWebTabQuery(): Boolean {
        if (queryParameterNames.contains(WEB_QUERY_KEY)) return true
        val candidates = buildList {
            fragment?.let(::add)
        }
        candidates.forEach { segment ->
            val queryPart = segment.substringAfter("?", "")
            if (queryPart.isBlank()) return@forEach
            // 借用占位 host 解析 fragment 中的查询参数
            val fake = Uri.parse("https://tabquery.example/?$queryPart")
            if (fake.queryParameterNames.contains(WEB_QUERY_KEY)) return true
        }
        return false
    }

    private fun String.isAllowedValue(): Boolean {
        return this == VALUE_HOME || this == VALUE_LIFE || this == VALUE_MINE
    }
}
