/*
 * Re-renders the complaint hotline on each app config emission and suspends until the flow
 * completes.
 */
package com.brivelix.user.impl.ui.fragment

import com.brivelix.common.config.AppConfigManager

internal suspend fun UserMineFragment.collectCustomerServiceConfig() {
    AppConfigManager.configFlow.collect {
        renderComplaintHotline()
    }
}
