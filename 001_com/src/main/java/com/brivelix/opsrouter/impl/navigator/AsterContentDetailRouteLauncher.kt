/*
 * Opens a content-detail spec through Aster: it builds a postcard for the spec's path, copies long
 * extras then string extras onto it, and returns the navigate result.
 */
package com.brivelix.opsrouter.impl.navigator

import android.content.Context
import com.brivelix.aster.runtime.Aster

internal class AsterContentDetailRouteLauncher : ContentDetailRouteLauncher {
    override fun open(context: Context, spec: ContentDetailRouteSpec): Boolean {
        val postcard = Aster.build(spec.path)
        spec.longExtras.forEach { (key, value) ->
            postcard.putLong(key, value)
        }
        spec.stringExtras.forEach { (key, value) ->
            postcard.putString(key, value)
        }
        return postcard.navigate(context)
    }
}
