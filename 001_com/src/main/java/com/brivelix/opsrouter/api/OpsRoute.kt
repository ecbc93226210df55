package com.brivelix.opsrouter.api

object OpsRoute {

    object Scheme {
        /**
         * Every FeaturePage, NativeContent and WebPage address below begins with this prefix.
         */
        const val YDJ: String = "ydj://"
        const val HTTP: String = "http://"
        const val HTTPS: String = "https://"
        const val CONTENT: String = "content://"
    }

    /**
     * Courses, articles, videos and collections take 1 to 4, in the same order as the first four
     * NativeContentKind entries. VIDEO_ARTICLE has no code here, and these numbers differ from the
     * TYPE_ values in Legacy.Content.
     */
    object NativeJump {
        // 0 表示 H5
        const val H5: Int = 0
        const val COURSE: Int = 1
        const val ARTICLE: Int = 2
        const val VIDEO: Int = 3
        const val COLLECTION: Int = 4
    }

    object Legacy {
        const val BRIVELIX: String = "brivelix://"
        /**
         * Unlike BRIVELIX, these two carry no "://", so they are plain text markers rather than full
         * scheme prefixes.
         */
        const val BRIVELIX2025: String = "brivelix2025"
        /**
         * Both BRIVELIX and BRIVELIX2025 start with this text, so a contains or startsWith test on
         * it also matches those two forms.
         */
        const val LEGACY_MARKER: String = "brivelix"

        /**
         * The names match FeaturePageKind entries except HEALTH_MANAGER; QUERY_ID is the same "id"
         * key that the other objects use.
         */
        object ContentPage {
            const val QUERY_ID: String = "id"
            const val ELDERLY_UNIVERSITY: String = "content://page.elderly_univerity"
            const val AI_TOOL_CHANNEL: String = "content://page.ai_tool_channel"
            const val HEALTH_MANAGER: String = "content://page.health_manager"
            const val HEALTH_RECORD: String = "content://page.health_record"
            const val TASK_CENTER: String = "content://page.task_center"
            /**
             * The two community addresses carry a path after the page.community host, while the
             * addresses above them are host only.
             */
            const val COMMUNITY_HOME: String = "content://page.community/home"
            const val COMMUNITY_PROFILE: String = "content://page.community/profile/detail"
        }

        /**
         * These paths start with '/', the form a parsed URI path takes, e.g. "/sign";
         * Content.PATH_DETAIL below has no leading slash.
         */
        object Host {
            const val LEGACY_HOST: String = "com.brivelix.wuyouzd"
            const val PATH_SPLASH: String = "/splash"
            const val PATH_MAIN: String = "/main"
            const val PATH_EARN: String = "/earn"
            const val PATH_SIGN: String = "/sign"
            const val PATH_COURSE: String = "/course"
            const val PATH_AI_TOOL_CHANNEL: String = "/ai_tool_channel"

            /**
             * Same key and values as FeaturePage.QUERY_TAB, TAB_HOME and TAB_EARN, so both link
             * forms carry identical tab text.
             */
            const val QUERY_TAB: String = "tab"
            const val TAB_HOME: String = "HOME"
            const val TAB_EARN: String = "EARN"
        }

        object Content {
            const val PATH_DETAIL: String = "content/detail"

            const val QUERY_ID: String = "id"
            const val QUERY_TYPE: String = "type"

            /**
             * The numbers are not contiguous: a course is 2 and the rest run from 11 to 14, so an
             * article is 11 here but 2 in NativeJump.
             */
            const val TYPE_COURSE: Int = 2
            const val TYPE_ARTICLE: Int = 11
            const val TYPE_VIDEO: Int = 12
            const val TYPE_COLLECTION: Int = 13
            const val TYPE_VIDEO_ARTICLE: Int = 14
        }
    }

    object FeaturePage {
        const val MAIN_TAB: String = "ydj://main/tab"
        const val COURSE_HOME: String = "ydj://course/home"
        const val AI_TOOL_CHANNEL: String = "ydj://ai-tool/channel"
        const val HEALTH_HOME: String = "ydj://health/home"
        const val HEALTH_RECORD: String = "ydj://health/record"
        const val TASK_CENTER: String = "ydj://task-center"
        /**
         * Underscore spelling beside the hyphen in TASK_CENTER, which gives two distinct task
         * center strings.
         */
        const val TASK_CENTER_UNDERSCORE: String = "ydj://task_center"
        const val COURSE_SEARCH: String = "ydj://course/search"
        const val ARTICLE_SEARCH: String = "ydj://article/search"
        const val LIFE_SEARCH: String = "ydj://life/search"
        const val COMMUNITY_HOME: String = "ydj://community/home"
        const val COMMUNITY_PROFILE: String = "ydj://community/profile"
        const val USER_SIGN: String = "ydj://user/sign"
        /**
         * The five scale addresses after this one all start with it, so a prefix test on
         * SMART_HARDWARE_SCALE alone also matches them.
         */
        const val SMART_HARDWARE_SCALE: String = "ydj://smart-hardware/scale"
        const val SMART_HARDWARE_SCALE_BIND: String = "ydj://smart-hardware/scale/bind"
        const val SMART_HARDWARE_SCALE_DEVICE: String = "ydj://smart-hardware/scale/device"
        const val SMART_HARDWARE_SCALE_PROFILE: String = "ydj://smart-hardware/scale/profile"
        const val SMART_HARDWARE_SCALE_RECORDS: String = "ydj://smart-hardware/scale/records"
        const val SMART_HARDWARE_SCALE_REPORT: String = "ydj://smart-hardware/scale/report"

        const val QUERY_TAB: String = "tab"
        const val QUERY_ID: String = "id"
        const val QUERY_MEASUREMENT_ID: String = "measurementId"
        const val TAB_HOME: String = "HOME"
        const val TAB_EARN: String = "EARN"
    }

    /**
     * Five main content addresses in the same order as the NativeContentKind entries, with a short
     * alias for each further down.
     */
    object NativeContent {
        const val COURSE_DETAIL: String = "ydj://content/course"
        const val ARTICLE_DETAIL: String = "ydj://content/article"
        const val VIDEO_PLAY: String = "ydj://content/video"
        const val VIDEO_COLLECTION: String = "ydj://content/video-collection"
        const val ARTICLE_VIDEO: String = "ydj://content/article-video"

        // 与上方主 scheme 互为别名的短路径形式。
        const val COURSE_DETAIL_ALIAS: String = "ydj://course/detail"
        const val ARTICLE_DETAIL_ALIAS: String = "ydj://article/detail"
        const val VIDEO_PLAY_ALIAS: String = "ydj://video/detail"
        const val VIDEO_COLLECTION_ALIAS: String = "ydj://video/collection"
        const val ARTICLE_VIDEO_ALIAS: String = "ydj://video/article"

        const val QUERY_ID: String = "id"
        const val QUERY_BANNER_ID: String = "bannerId"
        const val QUERY_SOURCE: String = "source"
        const val QUERY_FEED_IDS: String = "feed_ids"
        const val QUERY_VIDEO_ID: String = "videoId"
        const val QUERY_INITIAL_VIDEO_ID: String = "initialVideoId"
        /**
         * Differs from QUERY_INITIAL_VIDEO_ID only in the case of "ID". URI query keys are
         * case-sensitive, so these are separate keys.
         */
        const val QUERY_INITIAL_VIDEO_ID_LEGACY: String = "initialVideoID"
        const val QUERY_COLLECTION_ID: String = "collectionId"
        const val QUERY_COLLECTION_TITLE: String = "collectionTitle"
        const val QUERY_CONTENT_TYPE_SECONDARY: String = "contentTypeSecondary"
    }

    object WebPage {
        const val WEB: String = "ydj://web"
        const val LIVE_ROOM: String = "ydj://live/room"
        const val QUERY_URL: String = "url"
        const val QUERY_TITLE: String = "title"
        const val QUERY_SCOPE: String = "scope"
        const val QUERY_TENANT_ID: String = "tenantId"
        /**
         * Lower-case variant of QUERY_TENANT_ID; because keys are case-sensitive, it is a distinct
         * key.
         */
        const val QUERY_TENANT_ID_LOWER: String = "tenantid"
        const val QUERY_SOURCE: String = "source"
        const val QUERY_PATH: String = "path"
        const val QUERY_COOKIE: String = "cookie"
    }
}
