/*
 * Four string constants naming content kinds: video, video collection, article and course.
 */
package com.brivelix.content.detail.api

object ContentDetailContentType {
    const val VIDEO = "video"
    const val VIDEO_COLLECTION = "video_collection"
    const val ARTICLE = "article"
    const val COURSE = "course"
}
