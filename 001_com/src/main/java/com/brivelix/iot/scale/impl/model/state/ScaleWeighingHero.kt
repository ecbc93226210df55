/*
 * Names the central visual per weighing stage; ScaleWeighingUiState.from picks one per phase.
 */
package com.brivelix.iot.scale.impl.model.state

/**
 * 秤测量场景中央主视觉。
 */
enum class ScaleWeighingHero {
    WAIT,
    MEASURING,
    REPORT_GENERATING,
}
