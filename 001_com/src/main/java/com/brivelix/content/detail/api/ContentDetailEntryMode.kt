/*
 * Four string constants naming entry modes, each value being its name in lowercase.
 */
package com.brivelix.content.detail.api

/**
 * 内容详情的入口模式。
 */
object ContentDetailEntryMode {
    const val SINGLE_VIDEO = "single_video"
    const val FEED_VIDEO = "feed_video"
    const val COLLECTION = "collection"
    const val VIDEO_ARTICLE = "video_article"
}
