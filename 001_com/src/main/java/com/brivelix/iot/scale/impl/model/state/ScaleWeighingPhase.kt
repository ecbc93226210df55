/*
 * The input to ScaleWeighingUiState.from, which maps each value to a fixed title, hint, tone and
 * hero.
 */
package com.brivelix.iot.scale.impl.model.state

/**
 * 秤测量场景展示阶段。
 *
 * - [ScaleWeighingPhase.WAIT_ON_SCALE]：等待上秤
 * - [ScaleWeighingPhase.MEASURING]：测量中
 * - [ScaleWeighingPhase.REPORT_GENERATING]：生成报告
 *
 * 驱动属性：[ScaleWeighingUiState.phase]
 */
enum class ScaleWeighingPhase {
    WAIT_ON_SCALE,
    MEASURING,
    REPORT_GENERATING,
}
