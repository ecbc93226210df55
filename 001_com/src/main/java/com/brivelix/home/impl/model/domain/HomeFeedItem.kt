/*
 * Holds one immutable feed entry. Its integer contentType and the nullable recommendDisplayType
 * are meant to hold the companion codes, and recommendItems carries image and jump data for each
 * recommend element.
 */
package com.brivelix.home.impl.model.domain

/**
 * When no statsText is passed, it takes the same value as subtitle, because the default reads the
 * earlier parameter.
 */
data class HomeFeedItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val imageUrl: String?,
    val coverWidth: Int?,
    val coverHeight: Int?,
    val contentType: Int,
    val recommendDisplayType: Int?,
    val recommendItems: List<RecommendItem>,
    val tagText: String? = null,
    val statsText: String = subtitle,
    val durationText: String? = null,
    val coverBadgeText: String? = null
) {
    data class RecommendItem(
        val imageUrl: String?,
        val jumpType: Int?,
        val jumpTarget: String?,
        val targetUrl: String?
    )

    companion object {
        const val CONTENT_TYPE_ARTICLE = 1
        const val CONTENT_TYPE_COURSE = 2
        const val CONTENT_TYPE_VIDEO = 3
        const val CONTENT_TYPE_COLLECTION = 4
        const val CONTENT_TYPE_RECOMMEND = 5
        const val CONTENT_TYPE_PRODUCT = 6
        /**
         * Display codes start at 0, while content type codes start at 1.
         */
        const val RECOMMEND_DISPLAY_CAROUSEL = 0
        const val RECOMMEND_DISPLAY_DOUBLE = 1
        const val RECOMMEND_DISPLAY_TRIPLE = 2
    }
}
