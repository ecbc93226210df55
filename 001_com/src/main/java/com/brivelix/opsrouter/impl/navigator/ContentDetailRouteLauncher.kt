/*
 * Opens the page a ContentDetailRouteSpec describes and reports success as a Boolean.
 */
package com.brivelix.opsrouter.impl.navigator

import android.content.Context

interface ContentDetailRouteLauncher {
    fun open(context: Context, spec: ContentDetailRouteSpec): Boolean
}
