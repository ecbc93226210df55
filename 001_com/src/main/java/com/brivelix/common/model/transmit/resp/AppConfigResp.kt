/*
 * Holds the app-level configuration returned by the app query endpoint, with JSON keys bound
 * through Gson annotations, and converts it into the domain AppConfig. Every field is nullable
 * with a null default, so a missing key stays null. The customer service block is private and
 * reaches callers only through toAppConfig, which hands it to AppCustomerServiceConfigResp for its
 * own conversion.
 */
package com.brivelix.common.model.transmit.resp

import com.brivelix.common.model.domain.config.AppConfig
import com.brivelix.common.model.domain.config.AppFeatureSwitches
import com.google.gson.annotations.SerializedName

/**
 * app查询接口返回的APP层配置数据（含客服 [customerServiceConfig]）。
 * 包含 X5 内核跳转链接和 feature 开关。
 */
data class AppConfigResp(
    /** X5 内核的跳转链接 */
    @SerializedName("x5CoreLink")
    val x5CoreLink: String? = null,

    /** APP 主页是否展示剧集模块 */
    @SerializedName("showDramaTab")
    val showDramaTab: Boolean? = null,

    /** APP 主页是否展示 ai 模块 */
    @SerializedName("showAiTab")
    val showAiTab: Boolean? = null,

    /** 是否展示剧集相关的备案信息 */
    @SerializedName("showDramaLimitIcp")
    val showDramaLimitIcp: Boolean? = null,

    /** APP 主页显示短剧 */
    @SerializedName("showShortStoryTab")
    val showShortStoryTab: Boolean? = null,

    /** APP 主页显示赚客 */
    @SerializedName("showEarningTab")
    val showEarningTab: Boolean? = null,

    /** APP 分享链接 */
    @SerializedName("shareLink")
    val shareLink: String? = null,

    /** 客服配置 */
    @SerializedName("csConfig")
    private val customerServiceConfig: AppCustomerServiceConfigResp? = null
) {
    /**
     * x5CoreLink is trimmed and null becomes "", while shareLink is trimmed and a blank result
     * becomes null, so "  " maps to null and " a " to "a". The five switches pass through
     * unchanged, keeping null distinct from false. A missing csConfig yields a null
     * customerServiceConfig.
     */
    fun toAppConfig(): AppConfig = AppConfig(
        x5CoreLink = x5CoreLink?.trim().orEmpty(),
        featureSwitches = AppFeatureSwitches(
            showDramaTab = showDramaTab,
            showAiTab = showAiTab,
            showDramaLimitIcp = showDramaLimitIcp,
            showShortStoryTab = showShortStoryTab,
            showEarningTab = showEarningTab
        ),
        shareLink = shareLink?.trim()?.takeIf { it.isNotEmpty() },
        customerServiceConfig = customerServiceConfig?.toAppCustomerServiceConfig()
    )
}
