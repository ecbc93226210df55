package com.brivelix.opsrouter.impl.navigator

import android.content.Context
import android.content.Intent
import com.brivelix.aster.runtime.Aster
import com.brivelix.opsrouter.api.navigator.OpsMainTabNavigator

/**
 * Opens the main screen on the given tab; an existing main screen is reused and gets the tab
 * through its new intent.
 */
class AsterMainTabNavigator : OpsMainTabNavigator {

    override fun open(context: Context, tab: String): Boolean {
        return Aster.build(MAIN_PATH)
            .putString(EXTRA_HOME_TAB_NAME, tab)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .navigate(context)
    }

    private companion object {
        private const val MAIN_PATH = "/app/main"
        private const val EXTRA_HOME_TAB_NAME = "home_tab_name"
    }
}
