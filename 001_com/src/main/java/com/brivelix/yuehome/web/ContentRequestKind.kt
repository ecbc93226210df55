package com.brivelix.yuehome.web

/**
 * 内容请求类型及其对应的 jumpType。
 *
 * - [ARTICLE]：文章（jumpType=2）
 * - [VIDEO_ARTICLE]：视频文章（无对应 jumpType）
 * - [VIDEO]：视频（jumpType=3）
 * - [VIDEO_COLLECTION]：视频集（jumpType=4）
 * - [COURSE]：课程（jumpType=1）
 */
enum class ContentRequestKind(val jumpType: Int?) {
    /** 文章：jumpType=2。 */
    ARTICLE(2),

    /** 视频文章：没有对应的 jumpType。 */
    VIDEO_ARTICLE(null),

    /** 视频：jumpType=3。 */
    VIDEO(3),

    /** 视频集：jumpType=4。 */
    VIDEO_COLLECTION(4),

    /** 课程：jumpType=1。 */
    COURSE(1)
}
