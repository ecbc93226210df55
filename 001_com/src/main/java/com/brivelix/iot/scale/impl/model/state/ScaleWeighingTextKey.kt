/*
 * Each phase selects one title and hint pair; REPORT_GENERATING uses the COMPLETE keys.
 */
package com.brivelix.iot.scale.impl.model.state

/**
 * 秤测量场景文案键。
 */
enum class ScaleWeighingTextKey {
    WAIT_TITLE,
    WAIT_HINT,
    MEASURING_TITLE,
    MEASURING_HINT,
    COMPLETE_TITLE,
    COMPLETE_HINT,
}
