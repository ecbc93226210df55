/*
 * Chooses the toolbar text from page lifecycle events, where a null return means leave the toolbar
 * unchanged. A non-blank initial title is fixed, and every event then returns null. Otherwise page
 * start and progress 0 show the default. Received titles are kept unless they look like links.
 * Progress of 100 or more, or page finish, shows the kept title, or the default if none was kept.
 */
package com.brivelix.web.ui.activity

import kotlin.text.Regex

internal class WebToolbarTitlePolicy(
    initialTitle: String?,
    private val defaultTitle: String,
) {
    /**
     * Trimmed, non-blank caller title; when set, it suppresses every page-driven update.
     */
    private val explicitTitle = initialTitle?.trim()?.takeIf { it.isNotBlank() }
    private var pendingPageTitle: String? = null
    /**
     * Starts true so titles arriving before the first finish are stored but not shown.
     */
    private var isPageLoading: Boolean = true

    fun currentTitle(): String = explicitTitle ?: defaultTitle

    fun onPageStarted(): String? {
        if (explicitTitle != null) return null
        isPageLoading = true
        return defaultTitle
    }

    fun onTitleReceived(pageTitle: String?): String? {
        if (explicitTitle != null || pageTitle.isNullOrBlank()) return null
        val normalizedTitle = pageTitle.trim()
        if (!isLinkLikeTitle(normalizedTitle)) {
            pendingPageTitle = normalizedTitle
        }
        // While loading, the title is only stored; after loading, it shows at once, so late titles
        // still update the toolbar.
        return if (isPageLoading) null else loadedTitle()
    }

    fun onProgressChanged(newProgress: Int): String? {
        if (explicitTitle != null) return null
        return when {
            newProgress >= PROGRESS_FINISHED -> {
                isPageLoading = false
                loadedTitle()
            }

            newProgress == PROGRESS_STARTED -> {
                isPageLoading = true
                defaultTitle
            }

            else -> null
        }
    }

    fun onPageFinished(): String? {
        if (explicitTitle != null) return null
        isPageLoading = false
        return loadedTitle()
    }

    private fun loadedTitle(): String = pendingPageTitle ?: defaultTitle

    // Page titles that merely show a URL or address are not used as toolbar titles.
    private fun isLinkLikeTitle(rawTitle: String): Boolean {
        return rawTitle.startsWith("http://", ignoreCase = true) ||
            rawTitle.startsWith("https://", ignoreCase = true) ||
            rawTitle.contains("://") ||
            rawTitle.contains("/pages/") ||
            (rawTitle.contains('?') && rawTitle.contains('=')) ||
            LOCALHOST_PATTERN.matches(rawTitle) ||
            IPV6_LITERAL_PATTERN.containsMatchIn(rawTitle) ||
            (
                isAsciiUrlLikeChars(rawTitle) &&
                    (
                        '/' in rawTitle ||
                            '?' in rawTitle ||
                            '#' in rawTitle ||
                            '%' in rawTitle ||
                            ('@' in rawTitle && '.' in rawTitle) ||
                            DOMAIN_PATTERN.matches(rawTitle)
                        )
                )
    }

    /**
     * True only when every char is an ASCII letter, digit or listed symbol; blank titles never
     * reach here because onTitleReceived rejects them first.
     */
    private fun isAsciiUrlLikeChars(text: String): Boolean {
        return text.all { char ->
            char in 'a'..'z' ||
                char in 'A'..'Z' ||
                char in '0'..'9' ||
                char in URL_LIKE_SYMBOLS
        }
    }

    private companion object {
        const val PROGRESS_FINISHED = 100
        const val PROGRESS_STARTED = 0

        val URL_LIKE_SYMBOLS = setOf('.', '_', ':', '/', '-', '?', '=', '&', '+', '%', '#', '@', '~', '[', ']')
        val LOCALHOST_PATTERN = Regex("(?i)^localhost(?::\\d+)?(/.*)?$")
        /**
         * Matches dotted names such as "example.com"; it is only consulted when every char is
         * URL-like.
         */
        val DOMAIN_PATTERN = Regex("^[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$")
        /**
         * Anchored only at the start, so "[::1]:8080" matches too.
         */
        val IPV6_LITERAL_PATTERN = Regex("^\\[[\\da-fA-F:]+]")
    }
}
