/*
 * Feature switches as nullable Booleans that default to null, so an unset switch stays distinct
 * from an explicit false.
 */
package com.brivelix.common.model.domain.config

data class AppFeatureSwitches(
    val showDramaTab: Boolean? = null,
    val showAiTab: Boolean? = null,
    val showDramaLimitIcp: Boolean? = null,
    val showShortStoryTab: Boolean? = null,
    val showEarningTab: Boolean? = null
)
