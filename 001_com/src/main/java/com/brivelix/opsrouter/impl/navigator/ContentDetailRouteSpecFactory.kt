/*
 * Builds route specs for content detail screens, each pairing a fixed path with the content id
 * under a kind-specific long key and a set of string extras. Caller extras are trimmed, and
 * entries left blank are dropped. The fixed keys are appended after that, and Map plus replaces
 * existing keys, so content_type and entry_mode always override caller values with the same key.
 */
package com.brivelix.opsrouter.impl.navigator

internal object ContentDetailRouteSpecFactory {

    fun article(contentId: Long, extras: Map<String, String> = emptyMap()): ContentDetailRouteSpec =
        ContentDetailRouteSpec(
            path = "/content_detail/article_detail",
            longExtras = mapOf("article_id" to contentId),
            stringExtras = sanitizedExtras(extras) + ("content_type" to "article"),
        )

    /**
     * Shares the video_play path with video and collection, so only entry_mode, content_type and
     * the id key distinguish these specs.
     */
    fun videoArticle(contentId: Long, extras: Map<String, String> = emptyMap()): ContentDetailRouteSpec =
        ContentDetailRouteSpec(
            path = "/content_detail/video_play",
            longExtras = mapOf("article_id" to contentId),
            stringExtras = sanitizedExtras(extras) +
                ("entry_mode" to "video_article") +
                ("content_type" to "article"),
        )

    fun course(contentId: Long, extras: Map<String, String> = emptyMap()): ContentDetailRouteSpec =
        ContentDetailRouteSpec(
            path = "/content_detail/course_detail",
            longExtras = mapOf("course_id" to contentId),
            stringExtras = sanitizedExtras(extras) + ("content_type" to "course"),
        )

    /**
     * Entry mode is read from the sanitized extras, so a video_feed_ids value of only spaces has
     * already been removed and yields single_video.
     */
    fun video(contentId: Long, extras: Map<String, String> = emptyMap()): ContentDetailRouteSpec {
        val sanitizedExtras = sanitizedExtras(extras)
        return ContentDetailRouteSpec(
            path = "/content_detail/video_play",
            longExtras = mapOf("video_id" to contentId),
            stringExtras = sanitizedExtras +
                ("entry_mode" to videoEntryMode(sanitizedExtras)) +
                ("content_type" to "video"),
        )
    }

    fun collection(contentId: Long, extras: Map<String, String> = emptyMap()): ContentDetailRouteSpec =
        ContentDetailRouteSpec(
            path = "/content_detail/video_play",
            longExtras = mapOf("collection_id" to contentId),
            stringExtras = sanitizedExtras(extras) +
                ("entry_mode" to "collection") +
                ("content_type" to "video_collection"),
        )

    /**
     * Example: a to " x " and b to "  " becomes just a to "x"; trimming runs before the blank
     * filter.
     */
    private fun sanitizedExtras(extras: Map<String, String>): Map<String, String> =
        extras
            .mapValues { (_, value) -> value.trim() }
            .filterValues(String::isNotBlank)

    /**
     * Returns feed_video only when video_feed_ids is present and non-blank.
     */
    private fun videoEntryMode(extras: Map<String, String>): String =
        if (extras["video_feed_ids"].isNullOrBlank()) {
            "single_video"
        } else {
            "feed_video"
        }
}
