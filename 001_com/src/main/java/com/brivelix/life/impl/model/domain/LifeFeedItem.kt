/*
 * Immutable feed card; contentType is expected to hold one of the companion's TYPE codes, while
 * image, cover size and duration may be absent.
 */
package com.brivelix.life.impl.model.domain

data class LifeFeedItem(
    val id: String,
    val targetId: Long,
    val title: String,
    val imageUrl: String?,
    val coverWidth: Int?,
    val coverHeight: Int?,
    val contentType: Int,
    val tag: String,
    val viewCountText: String,
    val durationText: String?
) {
    companion object {
        const val TYPE_ARTICLE = 1
        const val TYPE_COURSE = 2
        const val TYPE_VIDEO = 3
        const val TYPE_COLLECTION = 4
    }
}
