/*
 * Wraps a ComponentActivity as a function that returns the activity's ViewModelStore, read afresh
 * at each call.
 */
package com.brivelix.content.detail.impl.ui.course

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

private class CourseDetailActivityViewModelStore(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
