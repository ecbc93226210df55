/*
 * Either a Placeholder with no number or a Value carrying kilograms.
 */
package com.brivelix.iot.scale.impl.model.state

/**
 * 体重展示：占位或数值。
 */
sealed interface ScaleWeighingWeightDisplay {
    data object Placeholder : ScaleWeighingWeightDisplay
    data class Value(val weightKg: Double) : ScaleWeighingWeightDisplay
}
