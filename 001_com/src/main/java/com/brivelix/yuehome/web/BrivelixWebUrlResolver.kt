/*
 * Completes a web URL string before use. A relative path gets an H5 host chosen by the context's
 * auth mode. Only when the context asks for cookie sync does an HTTP(S) URL also get a tenantid
 * query parameter and go through LastActiveMainTabHeader.appendToWebUrl. Each private helper
 * returns its input unchanged when it cannot act, so a missing host or tenant, or a parse failure,
 * still yields a URL instead of an exception.
 */
package com.brivelix.yuehome.web

import android.net.Uri
import com.brivelix.aster.runtime.Aster
import com.brivelix.common.network.header.LastActiveMainTabHeader
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.url.WebUrlResolveContext
import com.brivelix.web.url.WebUrlResolver
import java.net.URI
import java.util.Locale

/**
 * Web URL 补全实现。
 */
class BrivelixWebUrlResolver(
    private val defaultH5Host: String,
    private val shouldAppendTenantId: (String, WebUrlResolveContext) -> Boolean = { _, _ -> true }
) : WebUrlResolver {

    override fun resolve(url: String, context: WebUrlResolveContext): String {
        val value = url.trim()
        if (value.isBlank()) return value
        var resolved = appendHostIfNeeded(value, context)
        // This is decided before tenantid is added, so the predicate sees the same string that
        // appendTenantIdIfNeeded tests.
        val allowActiveMainTab = context.syncCookie &&
            resolved.isHttpUrl() &&
            shouldAppendTenantId(resolved, context)
        if (context.syncCookie) {
            // 仅在同步 Cookie 时追加 tenantid。
            resolved = appendTenantIdIfNeeded(resolved, context)
        }
        return if (allowActiveMainTab) {
            // 同步 Cookie 且允许追加 tenantid 的 HTTP 页面才携带主 Tab 参数。
            LastActiveMainTabHeader.appendToWebUrl(resolved)
        } else {
            resolved
        }
    }

    // A URL that already has "://" or starts with "//" is kept. Otherwise host and path are joined
    // with exactly one slash, since resolveHost strips trailing slashes. A host without a scheme
    // gets https.
    private fun appendHostIfNeeded(
        url: String,
        context: WebUrlResolveContext
    ): String {
        if (url.contains("://") || url.startsWith("//")) return url

        val host = resolveHost(context) ?: return url
        val hostWithScheme = if (host.contains("://")) {
            host
        } else {
            "https://$host"
        }
        return hostWithScheme + if (url.startsWith('/')) {
            url
        } else {
            "/$url"
        }
    }

    // CENTER reads the center config, TENANT reads the context's tenant host, and any other mode
    // uses the constructor default. Trimming applies to whichever value is picked, so " <host>// "
    // yields "<host>". A blank result logs a warning and returns null, which leaves the URL
    // relative.
    private fun resolveHost(context: WebUrlResolveContext): String? {
        return when (context.authMode) {
            WebAuthMode.CENTER -> context.centerPubH5Config?.h5Host
            WebAuthMode.TENANT -> context.tenantH5Host
            else -> defaultH5Host
        }
            ?.trim()
            ?.trimEnd(' ', '/')
            ?.takeIf { it.isNotBlank() }
            ?: run {
                val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
                if (writers.isNotEmpty()) {
                    Quill.publish(
                        writers,
                        QuillLevel.WARN,
                        TAG,
                        null,
                        "Web H5 host is not configured, keep relative url."
                    )
                }
                null
            }
    }

    // Skips non-HTTP URLs, URLs the predicate rejects, and URLs that already carry tenantid in any
    // letter case, so repeated resolution adds no second copy. A missing tenant id returns the
    // input; a build failure is logged and also returns the input.
    private fun appendTenantIdIfNeeded(
        url: String,
        context: WebUrlResolveContext
    ): String {
        if (!url.isHttpUrl() || !shouldAppendTenantId(url, context) ||
            url.containsQueryParameter(TENANT_ID_QUERY_KEY)
        ) {
            return url
        }

        val tenantId = resolveTenantId(context) ?: return url
        return runCatching {
            Uri.parse(url)
                .buildUpon()
                .appendQueryParameter(TENANT_ID_QUERY_KEY, tenantId)
                .build()
                .toString()
        }.getOrElse { throwable ->
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(
                    writers,
                    QuillLevel.ERROR,
                    TAG,
                    throwable,
                    "Failed to append tenantid to web url."
                )
            }
            url
        }
    }

    // In CENTER mode with a config, appTenantId is the only source, and a blank value gives null
    // without consulting the tenant capability. Otherwise a missing capability, tenant or id gives
    // null.
    private fun resolveTenantId(context: WebUrlResolveContext): String? {
        val centerConfig = context.centerPubH5Config
        if (context.authMode == WebAuthMode.CENTER && centerConfig != null) {
            return centerConfig.appTenantId.trim().takeIf { it.isNotBlank() }
        }
        return Aster.resolve(TenantCapability::class.java)
            ?.currentTenant()
            ?.readTenantId()
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }

    private fun String.isHttpUrl(): Boolean {
        return startsWith("http://", ignoreCase = true) ||
            startsWith("https://", ignoreCase = true)
    }

    private fun String.containsQueryParameter(key: String): Boolean {
        // Only the part of each encoded query segment before '=' is compared, ignoring case, so
        // "TenantId=7" counts. A parse failure or a missing query reports false.
        val query = runCatching { Uri.parse(this).encodedQuery }.getOrNull() ?: return false
        return query.split('&').any { part ->
            part.substringBefore('=').equals(key, ignoreCase = true)
        }
    }

    companion object {
        private const val TENANT_ID_QUERY_KEY = "tenantid"

        /** 从完整候选 URL 或裸 Host 中提取小写 Host；不可解析时返回 null。 */
        fun extractHostOrNull(value: String?): String? {
            val candidate = value?.trim().orEmpty()
            if (candidate.isBlank()) return null
            return runCatching {
                // A bare value keeps the text before the first '/' and then before ':', so "
                // Api.Test:8443/v1 " gives "api.test". A URI syntax error becomes null.
                if (candidate.contains("://")) {
                    URI.create(candidate).host
                } else {
                    candidate.substringBefore('/').substringBefore(':')
                }
            }.getOrNull()
                ?.lowercase(Locale.ROOT)
                ?.takeIf { it.isNotBlank() }
        }

        private const val TAG = "BrivelixWebUrlResolver"
    }
}
