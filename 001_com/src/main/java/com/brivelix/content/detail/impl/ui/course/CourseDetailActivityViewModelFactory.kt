/*
 * Wraps a ComponentActivity as a function that returns the activity's default
 * ViewModelProvider.Factory each time it is invoked.
 */
package com.brivelix.content.detail.impl.ui.course

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

private class CourseDetailActivityViewModelFactory(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
