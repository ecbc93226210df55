/*
 * Holds a result as an immutable value: a required weight in kilograms, many nullable body
 * composition metrics, an optional BodyScoreDetail breakdown, optional algorithm and population
 * labels, and a required weightOnly flag with a nullable hint.
 */
package com.brivelix.iot.scale.impl.model.domain

/**
 * As a data class, equality and hashCode cover every field, and copy can change single metrics.
 * The fields from fatFreeMassKg through population have defaults and may be omitted. weightOnly
 * and hint come after them and have no default, so every construction must pass both.
 */
data class BodyCompositionResult(
    val weightKg: Double,
    val bodyFatPercent: Double?,
    val bmi: Double?,
    val softLeanMassKg: Double?,
    val softLeanMassPercent: Double?,
    val boneWetWeightKg: Double?,
    val bodyWaterPercent: Double?,
    val proteinPercent: Double?,
    val skeletalMuscleKg: Double?,
    val skeletalMusclePercent: Double?,
    val visceralFatLevel: Double?,
    val standardWeightKg: Double?,
    val muscleControlKg: Double?,
    val weightControlKg: Double?,
    val fatControlKg: Double?,
    val bmr: Int?,
    val bodyCompositionAge: Int?,
    val bodyCompositionScore: Int?,
    val fatFreeMassKg: Double? = null,
    val fatMassKg: Double? = null,
    val totalBodyWaterKg: Double? = null,
    val boneMineralKg: Double? = null,
    val proteinKg: Double? = null,
    val ffmi: Double? = null,
    val smi: Double? = null,
    val visceralFatArea: Double? = null,
    val appendicularSkeletalMuscleKg: Double? = null,
    val asmi: Double? = null,
    val bmrMifflin: Int? = null,
    val resistanceOhm: Double? = null,
    val impedanceEstimated: Boolean = false,
    val scoreDetail: BodyScoreDetail? = null,
    val algorithmVersion: String? = null,
    val population: String? = null,
    val weightOnly: Boolean,
    val hint: String?,
)
