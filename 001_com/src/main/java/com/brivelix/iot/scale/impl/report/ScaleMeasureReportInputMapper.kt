/*
 * Builds ScaleMeasureReportInput either from a freshly computed BodyCompositionResult or from a
 * stored ScaleMeasurementRecord. Both paths take gender, age and height from the caller and copy
 * body metrics field by field. They differ in where identifiers, impedance and time come from and
 * in how a few fields are chosen. Only the record path rewrites the message ID, through
 * normalizeMeasurementMessageId.
 */
package com.brivelix.iot.scale.impl.report

import com.brivelix.iot.scale.impl.model.domain.BodyCompositionResult
import com.brivelix.iot.scale.impl.model.domain.ScaleMeasurementRecord

object ScaleMeasureReportInputMapper {

    /**
     * Identifiers, raw impedance, time and device come straight from the caller and default to
     * null or 0. Several fields are renamed or derived: healthScore is the composition score
     * widened to Double, muscleKg is soft lean mass, and bodyAge is the composition age. boneKg
     * prefers the wet bone weight and falls back to bone mineral mass when that is null, so boneKg
     * and boneMineralKg can then hold the same value.
     */
    fun fromComposition(
        composition: BodyCompositionResult,
        genderMale: Boolean,
        age: Int,
        heightCm: Int,
        messageId: String? = null,
        measurementId: Long? = null,
        impedanceRaw: Int = 0,
        measureTime: String? = null,
        deviceId: String? = null,
    ): ScaleMeasureReportInput =
        ScaleMeasureReportInput(
            genderMale = genderMale,
            age = age,
            heightCm = heightCm,
            weightKg = composition.weightKg,
            bodyFatPercent = composition.bodyFatPercent,
            bmi = composition.bmi,
            healthScore = composition.bodyCompositionScore?.toDouble(),
            muscleKg = composition.softLeanMassKg,
            bodyWaterPercent = composition.bodyWaterPercent,
            visceralFatLevel = composition.visceralFatLevel,
            bmr = composition.bmr,
            bodyAge = composition.bodyCompositionAge,
            boneKg = composition.boneWetWeightKg ?: composition.boneMineralKg,
            proteinPercent = composition.proteinPercent,
            skeletalMuscleKg = composition.skeletalMuscleKg,
            slmPercent = composition.softLeanMassPercent,
            smmPercent = composition.skeletalMusclePercent,
            standardWeightKg = composition.standardWeightKg,
            muscleControlKg = composition.muscleControlKg,
            weightControlKg = composition.weightControlKg,
            fatControlKg = composition.fatControlKg,
            fatMassKg = composition.fatMassKg,
            totalBodyWaterKg = composition.totalBodyWaterKg,
            boneMineralKg = composition.boneMineralKg,
            proteinKg = composition.proteinKg,
            ffmi = composition.ffmi,
            smi = composition.smi,
            visceralFatArea = composition.visceralFatArea,
            asmKg = composition.appendicularSkeletalMuscleKg,
            asmi = composition.asmi,
            bmrMifflin = composition.bmrMifflin,
            resistanceOhm = composition.resistanceOhm,
            impedanceEstimated = composition.impedanceEstimated,
            algorithmVersion = composition.algorithmVersion,
            population = composition.population,
            messageId = messageId,
            measurementId = measurementId,
            impedanceRaw = impedanceRaw,
            measureTime = measureTime,
            deviceId = deviceId,
        )

    /**
     * Record fields map one to one except for the identifiers. The message ID is normalized, and
     * an ID that is blank after normalization becomes null. A record id of zero or less becomes a
     * null measurementId, so a record with no positive id reports no measurement ID.
     */
    fun fromRecord(
        record: ScaleMeasurementRecord,
        genderMale: Boolean,
        age: Int,
        heightCm: Int,
    ): ScaleMeasureReportInput =
        ScaleMeasureReportInput(
            genderMale = genderMale,
            age = age,
            heightCm = heightCm,
            weightKg = record.weightKg,
            bodyFatPercent = record.bodyFatPercent,
            bmi = record.bmi,
            healthScore = record.healthScore,
            muscleKg = record.muscleKg,
            bodyWaterPercent = record.bodyWaterPercent,
            visceralFatLevel = record.visceralFatLevel,
            bmr = record.bmr,
            bodyAge = record.bodyAge,
            boneKg = record.boneKg,
            proteinPercent = record.proteinPercent,
            skeletalMuscleKg = record.skeletalMuscleKg,
            slmPercent = record.slmPercent,
            smmPercent = record.smmPercent,
            standardWeightKg = record.standardWeightKg,
            muscleControlKg = record.muscleControlKg,
            weightControlKg = record.weightControlKg,
            fatControlKg = record.fatControlKg,
            fatMassKg = record.fatMassKg,
            totalBodyWaterKg = record.totalBodyWaterKg,
            boneMineralKg = record.boneMineralKg,
            proteinKg = record.proteinKg,
            ffmi = record.ffmi,
            smi = record.smi,
            visceralFatArea = record.visceralFatArea,
            asmKg = record.asmKg,
            asmi = record.asmi,
            bmrMifflin = record.bmrMifflin,
            resistanceOhm = record.resistanceOhm,
            impedanceEstimated = record.impedanceEstimated,
            algorithmVersion = record.algorithmVersion,
            population = record.population,
            messageId = normalizeMeasurementMessageId(record.messageId).takeIf { it.isNotBlank() },
            measurementId = record.id.takeIf { it > 0 },
            impedanceRaw = record.impedanceRaw,
            measureTime = record.measureTime,
            deviceId = record.deviceId,
        )

    /** 去掉消息 ID 中的连字符，保留最后一个下划线之后的后缀不变。 */
    private fun normalizeMeasurementMessageId(messageId: String): String {
        // Blank IDs and IDs without any hyphen come back unchanged, so "abc_1" stays "abc_1".
        if (messageId.isBlank() || !messageId.contains('-')) return messageId
        val underscore = messageId.lastIndexOf('_')
        // With no underscore, or with one only as the first character, every hyphen is removed:
        // "a-b-c" becomes "abc" and "_x-y" becomes "_xy".
        if (underscore <= 0) return messageId.replace("-", "")
        // Hyphens are removed only before the last underscore, and the suffix keeps its own
        // hyphens, so "a-b_c-d" becomes "ab_c-d".
        return messageId.substring(0, underscore).replace("-", "") +
            "_" + messageId.substring(underscore + 1)
    }
}
