/*
 * App configuration whose defaults give an empty link, default switches and no share or service
 * sections.
 */
package com.brivelix.common.model.domain.config

data class AppConfig(
    val x5CoreLink: String = "",
    val featureSwitches: AppFeatureSwitches = AppFeatureSwitches(),
    val shareLink: String? = null,
    val customerServiceConfig: AppCustomerServiceConfig? = null
)
