/*
 * Enumerates the four weight units; reordering the entries changes their ordinal values.
 */
package com.brivelix.iot.scale.impl.model.domain

enum class WeightUnit {
    KG,
    JIN,
    LB,
    ST_LB,
}
