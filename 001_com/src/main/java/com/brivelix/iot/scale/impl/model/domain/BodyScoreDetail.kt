/*
 * Holds per-domain body scores, their raw total, an elderly-criteria flag and the weakest domain.
 */
package com.brivelix.iot.scale.impl.model.domain

data class BodyScoreDetail(
    val bodyFatScore: Double,
    val muscleScore: Double,
    val bmiScore: Double,
    val visceralScore: Double,
    val rawTotal: Double,
    val elderlyCriteria: Boolean,
    val weakestDomain: String
)
