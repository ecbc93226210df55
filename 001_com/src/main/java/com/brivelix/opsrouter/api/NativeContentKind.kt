package com.brivelix.opsrouter.api

/**
 * 原生内容入口类型（跳转到具体课程 / 文章 / 视频等内容对象，携带内容 ID），
 * 与 [FeaturePageKind]（跳转到功能入口页，不携带具体内容 ID）区分。
 *
 * 该枚举只表达"跳转到哪个页面"。
 */
enum class NativeContentKind {
    /** 课程详情 */
    COURSE,

    /** 文章详情 */
    ARTICLE,

    /** 视频播放 */
    VIDEO,

    /** 视频合集/系列 */
    COLLECTION,

    /** 视频+图文混合播放器 */
    VIDEO_ARTICLE,
}
