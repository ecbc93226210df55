/*
 * Supplies CreationExtras for a view model. It uses the given producer's result when a producer
 * exists, and otherwise the activity's default extras.
 */
package com.brivelix.content.detail.impl.ui.course

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

private class CourseDetailActivityCreationExtras(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
