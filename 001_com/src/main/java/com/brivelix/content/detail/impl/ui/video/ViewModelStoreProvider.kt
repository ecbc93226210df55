/*
 * Returns the activity's view model store, read on each invocation rather than captured.
 */
package com.brivelix.content.detail.impl.ui.video

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
