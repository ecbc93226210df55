/*
 * Opens a main tab named by a string; returns a Boolean.
 */
package com.brivelix.opsrouter.api.navigator

import android.content.Context

interface OpsMainTabNavigator {
    fun open(context: Context, tab: String): Boolean
}
