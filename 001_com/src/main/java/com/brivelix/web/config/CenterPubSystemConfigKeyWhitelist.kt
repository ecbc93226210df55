package com.brivelix.web.config

/**
 * H5 可请求的公共系统配置 key 白名单。
 *
 * 这里显式维护，避免页面通过桥接把公共配置查询扩散成“任意 configKey 透传”。
 */
object CenterPubSystemConfigKeyWhitelist {
    private val allowedKeys = setOf(
        "appSwitchKey",
        "loginStrategyKey",
        "adRiskControlKey"
    )

    /**
     * Exact, case-sensitive match. Callers must trim the key first.
     */
    fun contains(configKey: String): Boolean {
        return configKey in allowedKeys
    }
}
