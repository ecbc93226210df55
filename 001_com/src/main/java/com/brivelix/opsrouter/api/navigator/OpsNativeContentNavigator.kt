/*
 * Opens native content by kind and numeric id; extras default to an empty map.
 */
package com.brivelix.opsrouter.api.navigator

import android.content.Context
import com.brivelix.opsrouter.api.NativeContentKind

interface OpsNativeContentNavigator {
    fun open(context: Context, kind: NativeContentKind, contentId: Long, extras: Map<String, String> = emptyMap()): Boolean
}
