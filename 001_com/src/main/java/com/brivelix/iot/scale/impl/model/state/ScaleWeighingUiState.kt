/*
 * Derives the whole weighing screen from a phase plus the latest weight. from() fixes title, hint,
 * tone and hero by phase, and only the weight display depends on the reading. The constructor does
 * not check that these fields match.
 */
package com.brivelix.iot.scale.impl.model.state

/**
 * 秤测量场景 UI 状态：阶段 + 文案 + 体重展示。
 */
data class ScaleWeighingUiState(
    val phase: ScaleWeighingPhase,
    val title: ScaleWeighingTextKey,
    val hint: ScaleWeighingTextKey,
    val weightDisplay: ScaleWeighingWeightDisplay,
    val weightTone: ScaleWeighingWeightTone,
    val hero: ScaleWeighingHero,
) {
    companion object {
        /**
         * The when covers every enum value, so adding a phase fails compilation until a branch is
         * added here.
         */
        fun from(phase: ScaleWeighingPhase, lastWeightKg: Double?): ScaleWeighingUiState {
            return when (phase) {
                // Any weight passed in is ignored, and the screen shows the placeholder.
                ScaleWeighingPhase.WAIT_ON_SCALE ->
                    ScaleWeighingUiState(
                        phase = phase,
                        title = ScaleWeighingTextKey.WAIT_TITLE,
                        hint = ScaleWeighingTextKey.WAIT_HINT,
                        weightDisplay = ScaleWeighingWeightDisplay.Placeholder,
                        weightTone = ScaleWeighingWeightTone.PLACEHOLDER,
                        hero = ScaleWeighingHero.WAIT,
                    )
                // Shows the reading once one exists, e.g. 63.4 gives Value(63.4) and null gives
                // Placeholder; tone stays NORMAL either way.
                ScaleWeighingPhase.MEASURING ->
                    ScaleWeighingUiState(
                        phase = phase,
                        title = ScaleWeighingTextKey.MEASURING_TITLE,
                        hint = ScaleWeighingTextKey.MEASURING_HINT,
                        weightDisplay = lastWeightKg?.let { ScaleWeighingWeightDisplay.Value(it) }
                            ?: ScaleWeighingWeightDisplay.Placeholder,
                        weightTone = ScaleWeighingWeightTone.NORMAL,
                        hero = ScaleWeighingHero.MEASURING,
                    )
                // Always shows a number: a null weight becomes Value(0.0).
                ScaleWeighingPhase.REPORT_GENERATING ->
                    ScaleWeighingUiState(
                        phase = phase,
                        title = ScaleWeighingTextKey.COMPLETE_TITLE,
                        hint = ScaleWeighingTextKey.COMPLETE_HINT,
                        weightDisplay = ScaleWeighingWeightDisplay.Value(lastWeightKg ?: 0.0),
                        weightTone = ScaleWeighingWeightTone.COMPLETE,
                        hero = ScaleWeighingHero.REPORT_GENERATING,
                    )
            }
        }
    }
}
