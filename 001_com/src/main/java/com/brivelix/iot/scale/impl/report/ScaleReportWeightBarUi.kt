/*
 * Holds the pointer's position along the weight bar, which the binder clamps to 0..1.
 */
package com.brivelix.iot.scale.impl.report

data class ScaleReportWeightBarUi(
    val pointerFraction: Float,
)
