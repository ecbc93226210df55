/*
 * Opens a feature page by kind, passing string extras; returns a Boolean.
 */
package com.brivelix.opsrouter.api.navigator

import android.content.Context
import com.brivelix.opsrouter.api.FeaturePageKind

interface OpsFeaturePageNavigator {
    fun open(context: Context, page: FeaturePageKind, extras: Map<String, String>): Boolean
}
