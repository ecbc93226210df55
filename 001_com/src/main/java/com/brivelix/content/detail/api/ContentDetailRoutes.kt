/*
 * Three route path strings, each matching a path that AsterGeneratedRegistry registers to an
 * activity.
 */
package com.brivelix.content.detail.api

/**
 * 内容详情模块的 Aster 路由契约。
 */
object ContentDetailRoutes {
    const val VIDEO_PLAY = "/content_detail/video_play"
    const val COURSE_DETAIL = "/content_detail/course_detail"
    const val ARTICLE_DETAIL = "/content_detail/article_detail"
}
