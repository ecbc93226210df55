package com.brivelix.user.impl.ui.activity

import android.app.Activity
import com.brivelix.common.function.setNavigationBarForegroundDark
import com.brivelix.common.function.setStatusBarForegroundDark

/**
 * System bar style of the Mine secondary pages: light bars with dark icons.
 */
internal object UserMineSystemBars {
    fun applySecondaryPage(activity: Activity) {
        activity.setStatusBarForegroundDark(true)
        activity.setNavigationBarForegroundDark(true)
    }
}
