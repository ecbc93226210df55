/*
 * Capability taking a HomeRefreshReason, which HomeRefreshCapabilityImpl maps to foreground
 * dispatch or queued work.
 */
package com.brivelix.home.api

import com.brivelix.aster.runtime.Capability

/**
 * Home 首页本地数据同步调度能力。
 */
interface HomeRefreshCapability : Capability {
    fun requestRefresh(reason: HomeRefreshReason)
}
