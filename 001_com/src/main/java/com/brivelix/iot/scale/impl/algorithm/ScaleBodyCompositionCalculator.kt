/*
 * Turns one scale reading into a BodyCompositionResult. calculate normalizes the raw impedance
 * through ScaleMeasurementPolicy, clamps age, height and weight into fixed ranges, and calls
 * TorreViaV235.calculate; a usable result then goes through mapAlgorithmResult. Missing or invalid
 * impedance, null data or a non-zero result code fall back to weightOnlyResult instead. That
 * result keeps the caller's unclamped weight, adds BMI from weight and height, and carries a hint
 * giving the reason the other fields are null.
 */
package com.brivelix.iot.scale.impl.algorithm

import com.brivelix.iot.scale.impl.measurement.ScaleMeasurementPolicy
import com.brivelix.iot.scale.impl.model.domain.BodyCompositionResult
import com.brivelix.iot.scale.impl.model.domain.BodyScoreDetail
import com.torrevia.v235.TorreViaV235
import kotlin.math.roundToInt

/**
 * 体测本地结果：通过 `TorreViaV235.calculate(...)` 计算体成分。
 */
object ScaleBodyCompositionCalculator {

    /**
     * Version stamped on weight-only results; full results use TorreViaV235.VERSION instead.
     */
    const val ALGORITHM_VERSION: String = "V235_CN_1"

    /** 算法库校验码 */
    private const val V_KEY_CODE: Int = 0x7E2

    fun calculate(
        weightKg: Double,
        impedanceRaw: Int,
        genderMale: Boolean,
        age: Int,
        heightCm: Int,
    ): BodyCompositionResult {
        // Both checks below run on the normalized value, but the invalid-impedance hint still
        // shows the raw input.
        val impedance = ScaleMeasurementPolicy.normalizeImpedanceRaw(impedanceRaw)
        when {
            // Zero or negative means no impedance was read, so only weight and BMI are returned.
            impedance <= 0 -> {
                return weightOnlyResult(
                    weightKg = weightKg,
                    heightCm = heightCm,
                    message = "仅测得体重, 体脂需赤脚测量",
                )
            }
            !ScaleMeasurementPolicy.isValidImpedanceRaw(impedance) -> {
                return weightOnlyResult(
                    weightKg = weightKg,
                    heightCm = heightCm,
                    message = "阻抗无效($impedanceRaw), 仅展示体重",
                )
            }
        }

        // Clamped only for the library call; e.g. age 12 is sent as 18, and height 250 as 220.
        val safeAge = age.coerceIn(18, 99)
        val safeHeight = heightCm.coerceIn(90, 220)
        // The library takes weight in tenths of a kilogram: 65.34 kg becomes 653, and 12 kg
        // becomes 120, then 200 after clamping.
        val weightX10 = (weightKg * 10.0).roundToInt().coerceIn(200, 1500)
        val algo = TorreViaV235.calculate(
            sex = if (genderMale) 1 else 0,
            age = safeAge,
            height = safeHeight,
            weight = weightX10,
            impedance = impedance,
            mode = 0,
            vkeyCode = V_KEY_CODE,
        )
        val d = algo.data
        // Checked before the result code so d is non-null below; both failures give the same hint.
        if (d == null) {
            return weightOnlyResult(
                weightKg = weightKg,
                heightCm = heightCm,
                message = "成分计算失败(${errorLabel(algo.result)})",
            )
        }
        // A non-zero code rejects the result even when data is present.
        if (algo.result != 0) {
            return weightOnlyResult(
                weightKg = weightKg,
                heightCm = heightCm,
                message = "成分计算失败(${errorLabel(algo.result)})",
            )
        }
        // 归一化后阻抗为 6000 时视为估算值
        return mapAlgorithmResult(weightKg, d, impedance == 6000)
    }

    /** BMI 仅由体重与身高计算，无需阻抗 */
    fun bmiFromWeightHeight(weightKg: Double, heightCm: Int): Double? {
        // Returns null for non-positive input; e.g. 70 kg at 175 cm gives 70 / 3.0625 ≈ 22.86.
        if (weightKg <= 0.0 || heightCm <= 0) return null
        val hm = heightCm / 100.0
        return weightKg / (hm * hm)
    }

    /**
     * Every composition field is null and weightOnly is true; only weight, BMI and the hint carry
     * data.
     */
    fun weightOnlyResult(weightKg: Double, heightCm: Int, message: String): BodyCompositionResult =
        BodyCompositionResult(
            weightKg = weightKg,
            bodyFatPercent = null,
            bmi = bmiFromWeightHeight(weightKg, heightCm),
            softLeanMassKg = null,
            softLeanMassPercent = null,
            boneWetWeightKg = null,
            bodyWaterPercent = null,
            proteinPercent = null,
            skeletalMuscleKg = null,
            skeletalMusclePercent = null,
            visceralFatLevel = null,
            standardWeightKg = null,
            muscleControlKg = null,
            weightControlKg = null,
            fatControlKg = null,
            bmr = null,
            bodyCompositionAge = null,
            bodyCompositionScore = null,
            weightOnly = true,
            hint = message,
            algorithmVersion = ALGORITHM_VERSION,
        )

    /**
     * Maps the library's negative result codes to readable labels; unknown codes show the number
     * itself.
     */
    private fun errorLabel(code: Int): String = when (code) {
        -2 -> "体重参数无效"
        -3 -> "身高参数无效"
        -4 -> "年龄参数无效"
        -5 -> "性别参数无效"
        -6 -> "阻抗参数无效"
        -7 -> "模式错误"
        -8 -> "验证码错误"
        else -> "错误码 $code"
    }

    /**
     * Copies library data field by field. Score detail stays null when the library gives none, and
     * the estimated flag drives both impedanceEstimated and the hint.
     */
    private fun mapAlgorithmResult(
        weightKg: Double,
        d: TorreViaV235.TorreViaData,
        impedanceEstimated: Boolean,
    ): BodyCompositionResult {
        return BodyCompositionResult(
            weightKg = weightKg,
            bodyFatPercent = d.bfp,
            bmi = d.bmi,
            softLeanMassKg = d.slm,
            softLeanMassPercent = d.slmPercent,
            boneWetWeightKg = d.bmc,
            bodyWaterPercent = d.bwp,
            proteinPercent = d.pp,
            skeletalMuscleKg = d.smm,
            skeletalMusclePercent = d.smmPercent,
            visceralFatLevel = d.vfr,
            standardWeightKg = d.sbw,
            muscleControlKg = d.mc,
            weightControlKg = d.wc,
            fatControlKg = d.fc,
            bmr = d.bmr,
            bodyCompositionAge = d.ma,
            bodyCompositionScore = d.sbc,
            fatFreeMassKg = d.ffm,
            fatMassKg = d.fatMass,
            totalBodyWaterKg = d.tbw,
            boneMineralKg = d.boneMineral,
            proteinKg = d.protein,
            ffmi = d.ffmi,
            smi = d.smi,
            visceralFatArea = d.vfa,
            appendicularSkeletalMuscleKg = d.asm,
            asmi = d.asmi,
            bmrMifflin = d.bmrMifflin,
            resistanceOhm = d.resistanceOhm,
            impedanceEstimated = impedanceEstimated,
            scoreDetail = d.scoreDetail?.let { sd ->
                BodyScoreDetail(
                    bodyFatScore = sd.bodyFatScore,
                    muscleScore = sd.muscleScore,
                    bmiScore = sd.bmiScore,
                    visceralScore = sd.visceralScore,
                    rawTotal = sd.rawTotal,
                    elderlyCriteria = sd.elderlyCriteria,
                    weakestDomain = sd.weakestDomain,
                )
            },
            algorithmVersion = TorreViaV235.VERSION,
            population = d.population,
            weightOnly = false,
            hint = if (impedanceEstimated) "根据身高体重估算" else null,
        )
    }
}
