/*
 * Lists the feature entry pages that a route can name, with no content ID, unlike
 * NativeContentKind; six of the entries are IOT_SCALE pages.
 */
package com.brivelix.opsrouter.api

/**
 * 功能页语义标识。
 *
 * 这些值表达的是本地 App 中“可被运营配置消费的功能入口”。
 */
enum class FeaturePageKind {
    ELDERLY_UNIVERSITY,
    AI_TOOL_CHANNEL,
    HEALTH_HOME,
    HEALTH_RECORD,
    TASK_CENTER,
    LIFE_SEARCH,
    COMMUNITY_HOME,
    COMMUNITY_PROFILE,
    USER_SIGN,
    IOT_SCALE_MEASURE,
    IOT_SCALE_CONNECT_PREP,
    IOT_SCALE_USER_PROFILE,
    IOT_SCALE_HISTORY,
    IOT_SCALE_REPORT,
    IOT_SCALE_DEVICE_MANAGE,
}
