/*
 * Flattens a BodyCompositionResult into a Gson JsonObject of measurement indicators. Many values
 * are written under several alias keys at once, for example the body-fat percent as both
 * bodyFatRate and bfp. Every optional value goes through the same private filters: null values
 * leave the key out entirely rather than writing JSON null, and NaN or infinite doubles are
 * dropped. A weight-only result stops after the weight, BMI, hint and algorithm fields. Otherwise
 * the body-fat, lean-mass, control and score groups are added in that order.
 */
package com.brivelix.iot.scale.impl.mapper

import com.brivelix.iot.scale.impl.model.domain.BodyCompositionResult
import com.brivelix.iot.scale.impl.model.domain.BodyScoreDetail
import com.google.gson.JsonObject

object IotMeasurementIndicatorsMapper {

    /**
     * impedanceRaw defaults to 0, which means absent. For example, 520 writes impedanceRaw:520 and
     * impedance:520, while 0 or a negative value writes neither key.
     */
    fun toIndicators(
        composition: BodyCompositionResult,
        impedanceRaw: Int = 0,
    ): JsonObject {
        return JsonObject().apply {
            // weightKg is non-nullable but still passes the finite check, so a NaN weight leaves
            // the weight key missing.
            addFiniteProperty("weight", composition.weightKg)
            if (impedanceRaw > 0) {
                addProperty("impedanceRaw", impedanceRaw)
                addProperty("impedance", impedanceRaw)
            }
            addNullableFiniteProperty("bmi", composition.bmi)
            // Written for every result, so readers can tell a weight-only record even when the
            // other fields are absent.
            addProperty("weightOnly", composition.weightOnly)
            // A null or blank hint is omitted.
            composition.hint?.takeIf { it.isNotBlank() }?.let { addProperty("hint", it) }
            addAlgorithmFields(composition)
            // return@apply leaves only the apply block. toIndicators still returns the object, now
            // holding just the fields added above.
            if (composition.weightOnly) {
                return@apply
            }
            addBodyFatFields(composition)
            addLeanMassFields(composition)
            addControlFields(composition)
            addBodyScoreFields(composition)
        }
    }

    /**
     * The body-fat percent goes to bodyFatRate and bfp, and the visceral fat level to
     * visceralFatLevel and vfr. Each alias gets the same filtered value, so both are present or
     * both are absent.
     */
    private fun JsonObject.addBodyFatFields(composition: BodyCompositionResult) {
        addNullableFiniteProperty("bodyFatRate", composition.bodyFatPercent)
        addNullableFiniteProperty("bfp", composition.bodyFatPercent)
        addNullableFiniteProperty("fatMass", composition.fatMassKg)
        addNullableFiniteProperty("visceralFatLevel", composition.visceralFatLevel)
        addNullableFiniteProperty("vfr", composition.visceralFatLevel)
        addNullableFiniteProperty("vfa", composition.visceralFatArea)
    }

    /**
     * Each source value is written under every alias listed. For example, boneWetWeightKg appears
     * as boneMass, boneWetWeight and bmc, while boneMineralKg is written only as boneMineral.
     */
    private fun JsonObject.addLeanMassFields(composition: BodyCompositionResult) {
        addNullableFiniteProperty("slm", composition.softLeanMassKg)
        addNullableFiniteProperty("muscleMass", composition.softLeanMassKg)
        addNullableFiniteProperty("slmPercent", composition.softLeanMassPercent)
        addNullableFiniteProperty("muscleRate", composition.softLeanMassPercent)
        addNullableFiniteProperty("smm", composition.skeletalMuscleKg)
        addNullableFiniteProperty("skeletalMuscleMass", composition.skeletalMuscleKg)
        addNullableFiniteProperty("smmPercent", composition.skeletalMusclePercent)
        addNullableFiniteProperty("skeletalMuscleRate", composition.skeletalMusclePercent)
        addNullableFiniteProperty("asm", composition.appendicularSkeletalMuscleKg)
        addNullableFiniteProperty("asmi", composition.asmi)
        addNullableFiniteProperty("ffm", composition.fatFreeMassKg)
        addNullableFiniteProperty("ffmi", composition.ffmi)
        addNullableFiniteProperty("smi", composition.smi)
        addNullableFiniteProperty("tbw", composition.totalBodyWaterKg)
        addNullableFiniteProperty("totalBodyWater", composition.totalBodyWaterKg)
        addNullableFiniteProperty("waterRate", composition.bodyWaterPercent)
        addNullableFiniteProperty("bwp", composition.bodyWaterPercent)
        addNullableFiniteProperty("protein", composition.proteinKg)
        addNullableFiniteProperty("proteinRate", composition.proteinPercent)
        addNullableFiniteProperty("pp", composition.proteinPercent)
        addNullableFiniteProperty("boneMass", composition.boneWetWeightKg)
        addNullableFiniteProperty("boneWetWeight", composition.boneWetWeightKg)
        addNullableFiniteProperty("bmc", composition.boneWetWeightKg)
        addNullableFiniteProperty("boneMineral", composition.boneMineralKg)
    }

    /**
     * The kg values pass the finite filter. bmr, bmrMifflin and the composition age are Int, so
     * only the null check applies to them, and the age goes to three keys.
     */
    private fun JsonObject.addControlFields(composition: BodyCompositionResult) {
        addNullableFiniteProperty("standardWeight", composition.standardWeightKg)
        addNullableFiniteProperty("sbw", composition.standardWeightKg)
        addNullableFiniteProperty("muscleControl", composition.muscleControlKg)
        addNullableFiniteProperty("mc", composition.muscleControlKg)
        addNullableFiniteProperty("weightControl", composition.weightControlKg)
        addNullableFiniteProperty("wc", composition.weightControlKg)
        addNullableFiniteProperty("fatControl", composition.fatControlKg)
        addNullableFiniteProperty("fc", composition.fatControlKg)
        addNullableProperty("bmr", composition.bmr)
        addNullableProperty("bmrMifflin", composition.bmrMifflin)
        addNullableProperty("bodyAge", composition.bodyCompositionAge)
        addNullableProperty("bodyCompositionAge", composition.bodyCompositionAge)
        addNullableProperty("ma", composition.bodyCompositionAge)
    }

    /**
     * One score is copied to four keys. scoreDetail, when present, is nested as a child object
     * rather than flattened.
     */
    private fun JsonObject.addBodyScoreFields(composition: BodyCompositionResult) {
        addNullableProperty("bodyCompositionScore", composition.bodyCompositionScore)
        addNullableProperty("bodyScore", composition.bodyCompositionScore)
        addNullableProperty("sbc", composition.bodyCompositionScore)
        addNullableProperty("healthScore", composition.bodyCompositionScore)
        composition.scoreDetail?.let { detail -> add("scoreDetail", detail.toJsonObject()) }
    }

    /**
     * Runs before the weight-only cut-off, so weight-only records still carry this metadata. A
     * non-blank algorithmVersion is duplicated as version, and impedanceEstimated is always
     * written.
     */
    private fun JsonObject.addAlgorithmFields(composition: BodyCompositionResult) {
        composition.algorithmVersion?.takeIf { it.isNotBlank() }?.let {
            addProperty("algorithmVersion", it)
            addProperty("version", it)
        }
        composition.population?.takeIf { it.isNotBlank() }?.let { addProperty("population", it) }
        addProperty("impedanceEstimated", composition.impedanceEstimated)
        addNullableFiniteProperty("resistanceOhm", composition.resistanceOhm)
    }

    /**
     * The double scores are dropped when they are not finite. elderlyCriteria and weakestDomain
     * are added without filtering.
     */
    private fun BodyScoreDetail.toJsonObject(): JsonObject {
        return JsonObject().apply {
            addFiniteProperty("bodyFatScore", bodyFatScore)
            addFiniteProperty("muscleScore", muscleScore)
            addFiniteProperty("bmiScore", bmiScore)
            addFiniteProperty("visceralScore", visceralScore)
            addFiniteProperty("rawTotal", rawTotal)
            addProperty("elderlyCriteria", elderlyCriteria)
            addProperty("weakestDomain", weakestDomain)
        }
    }

    /**
     * A null value leaves the key absent rather than writing JSON null.
     */
    private fun JsonObject.addNullableProperty(key: String, value: Int?) {
        if (value != null) {
            addProperty(key, value)
        }
    }

    /**
     * Combines both filters: null leaves the key out, and so does a non-finite value.
     */
    private fun JsonObject.addNullableFiniteProperty(key: String, value: Double?) {
        if (value != null) {
            addFiniteProperty(key, value)
        }
    }

    /**
     * NaN and both infinities are skipped. For example, 0.0 / 0.0 leaves the key absent, while 0.0
     * is written.
     */
    private fun JsonObject.addFiniteProperty(key: String, value: Double) {
        if (value.isFinite()) {
            addProperty(key, value)
        }
    }
}
