/*
 * Holds only key strings; callers pair them with content ids, a feed id list, a content type, an
 * entry mode code, and source page and tab values.
 */
package com.brivelix.content.detail.api

/**
 * 内容详情模块的稳定 extras key。
 */
object ContentDetailRouteExtras {
    const val COURSE_ID = "course_id"
    const val ARTICLE_ID = "article_id"
    const val VIDEO_ID = "video_id"
    const val COLLECTION_ID = "collection_id"
    const val VIDEO_FEED_IDS = "video_feed_ids"
    const val CONTENT_TYPE = "content_type"
    const val ENTRY_MODE = "entry_mode"
    const val SOURCE_PAGE = "source_page"
    const val SOURCE_TAB_ID = "source_tab_id"
    const val SOURCE_TAB_NAME = "source_tab_name"
}
