/*
 * Reports whether initial config came from cache and/or remote, plus the resulting config.
 */
package com.brivelix.common.config

import com.brivelix.common.model.domain.config.AppConfig

data class AppConfigInitialLoadResult(
    val restoredFromCache: Boolean,
    val refreshedFromRemote: Boolean,
    val currentConfig: AppConfig
)
