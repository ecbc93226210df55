/*
 * Styling tier that ScaleWeighingUiState.from sets by phase alone, regardless of the weight value.
 */
package com.brivelix.iot.scale.impl.model.state

/**
 * 秤测量展示层体重档位。
 *
 * - [PLACEHOLDER]：等待上秤时的占位态。
 * - [NORMAL]：测量中与一般数字展示。
 * - [COMPLETE]：已完成测量、生成报告时的体重展示。
 */
enum class ScaleWeighingWeightTone {
    PLACEHOLDER,
    NORMAL,
    COMPLETE,
}
