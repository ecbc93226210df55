package com.torrevia.v235

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt
import kotlin.math.roundToLong

object TorreViaV235 {

    @JvmField val DEFAULT_SEX: Int                  // 1 男 / 0 女
    @JvmField val DEFAULT_AGE: Int
    @JvmField val DEFAULT_HEIGHT: Int
    @JvmField val DEFAULT_WEIGHT: Int               // 单位 0.1kg
    @JvmField val DEFAULT_IMPEDANCE: Int
    @JvmField val DEFAULT_VKEY_CODE: Int

    // 老年档年龄阈值。BMI 参考范围会按衰减半年数逐渐过渡到老年档。
    @JvmField val ELDERLY_AGE: Int

    /** 阻抗传入该值时，按身高体重估算阻抗。 */
    @JvmField val ESTIMATE_IMPEDANCE_TRIGGER: Int

    /** 身体年龄计算使用的默认基准。 */
    @JvmField val DEFAULT_BODY_AGE_REFERENCE: BodyAgeReference

    // 内脏脂肪面积阈值（cm²）。
    @JvmField val VISCERAL_FAT_AREA_CUTOFF = 80.0
    @JvmField val VISCERAL_FAT_AREA_HIGH_CUTOFF = 100.0

    @JvmField val DEFAULT_RESISTANCE_REFERENCE: ResistanceReference

    /** 输出的生理级别。 */
    enum class Level { LOW, NORMAL, HIGH, VERY_HIGH }

    /** 内脏脂肪面积分级：normal / high / very_high。 */
    enum class VisceralFatGrade { NORMAL, HIGH, VERY_HIGH }

    /** 按性别、年龄与 BMI 在参考表中插值估算电阻。 */
    @JvmStatic
    @JvmOverloads
    fun estimateResistanceOhmByBmi(
        sex: Int,
        age: Int,
        bmi: Double,
        ref: ResistanceReference = DEFAULT_RESISTANCE_REFERENCE,
    ): Double {
        // Any sex value other than 1 selects the female table. calculate rejects such values, but
        // direct callers are not checked.
        val table = if (sex == 1) ref.resistanceMale else ref.resistanceFemale
        val (index, factor) = locate(ref.ageKnots, age.toDouble())
        val lower = interpolateBmi(ref.bmiKnots, table[index], bmi)
        // The table needs at least as many BMI rows as there are age knots, because index can
        // reach ageKnots.lastIndex.
        val upper = interpolateBmi(ref.bmiKnots, table[(index + 1).coerceAtMost(table.lastIndex)], bmi)
        return clamp(lower + factor * (upper - lower), ref.minResistanceOhm, ref.maxResistanceOhm)
    }

    private fun locate(knots: IntArray, x: Double): Pair<Int, Double> {
        if (x <= knots.first()) return 0 to 0.0
        // At or beyond the last age knot the factor is 0.0, so only that row is used and the
        // coerced index + 1 on the caller side adds nothing.
        if (x >= knots.last()) return knots.lastIndex to 0.0
        var index = 0
        // The loop stops at size - 2, so index + 1 is always a valid knot and x then lies between
        // knots[index] and knots[index + 1].
        while (index < knots.size - 2 && x > knots[index + 1]) index++
        return index to ((x - knots[index]) / (knots[index + 1] - knots[index]))
    }

    private fun interpolateBmi(knots: DoubleArray, row: DoubleArray, bmi: Double): Double {
        if (bmi <= knots.first()) return row.first()
        if (bmi >= knots.last()) return row.last()
        var index = 0
        while (index < knots.size - 2 && bmi > knots[index + 1]) index++
        val factor = (bmi - knots[index]) / (knots[index + 1] - knots[index])
        // Example: knots 18 and 24 with a row of 400 and 500 at BMI 21 give a factor of 0.5 and a
        // result of 450.
        return row[index] + factor * (row[index + 1] - row[index])
    }

    @JvmStatic
    @JvmOverloads
    fun estimateResistanceOhm(
        sex: Int,
        age: Int,
        height: Int,
        weight: Int,
        ref: ResistanceReference = DEFAULT_RESISTANCE_REFERENCE,
    ): Double = estimateResistanceOhmByBmi(
        sex = sex,
        age = age,
        bmi = weight / 10.0 / ((height / 100.0).let { it * it }),
        ref = ref,
    )

    @JvmStatic
    @JvmOverloads
    fun estimateImpedance(
        sex: Int,
        age: Int,
        height: Int,
        weight: Int,
        ref: ResistanceReference = DEFAULT_RESISTANCE_REFERENCE,
    ): Int = encryptImpedance(estimateResistanceOhm(sex, age, height, weight, ref), weight)

    @JvmStatic
    fun encryptImpedance(resistanceOhm: Double, weight: Int): Int =
        Math.round(resistanceOhm * 6.0 + 1000.0 + weight * 0.4).toInt().coerceIn(2000, 15000)

    /**
     * 单次体脂测量主函数。成功返回包含数据的 [TorreViaResult]；失败返回 code<0 + 错误说明。
     * 默认系数按 [currentEpochDay] 取。
     */
    @JvmStatic
    @JvmOverloads
    fun calculate(
        sex: Int = DEFAULT_SEX,
        age: Int = DEFAULT_AGE,
        height: Int = DEFAULT_HEIGHT,
        weight: Int = DEFAULT_WEIGHT,
        impedance: Int = DEFAULT_IMPEDANCE,
        mode: Int = 0,
        vkeyCode: Int = DEFAULT_VKEY_CODE,
        waistCm: Double? = null,
        neckCm: Double? = null,
        coefficients: Coefficients = coefficientsForEpochDay(currentEpochDay()),
        bodyAgeReference: BodyAgeReference = DEFAULT_BODY_AGE_REFERENCE,
    ): TorreViaResult {
        // The checks run in this order, so when several inputs are invalid the first failing one
        // picks the code.
        if (sex != 0 && sex != 1) return fail(-5)
        if (age !in 18..99) return fail(-4)
        if (height !in 90..220) return fail(-3)
        // Weight is in 0.1 kg units, so 200..1500 means 20.0 to 150.0 kg.
        if (weight !in 200..1500) return fail(-2)
        // The range check runs before the trigger test, so estimation only happens when
        // ESTIMATE_IMPEDANCE_TRIGGER itself lies within 2000..15000.
        if (impedance !in 2000..15000) return fail(-6)
        val estimateImpedance = impedance == ESTIMATE_IMPEDANCE_TRIGGER
        val effectiveImpedance = if (estimateImpedance) {
            estimateImpedance(
                sex = sex,
                age = if (coefficients.estimateAgeCap > 0) minOf(age, coefficients.estimateAgeCap) else age,
                height = height,
                weight = weight,
                ref = coefficients.resistanceReference,
            )
        } else impedance

        val data = core(sex, age, height, weight, effectiveImpedance, estimateImpedance, waistCm, neckCm, coefficients, bodyAgeReference)
        return TorreViaResult(0, errorText(0), data.copy(impedanceMatchesInput = false))
    }

    /** 方便直接传 [TorreViaInput]。 */
    @JvmStatic
    @JvmOverloads
    fun calculate(
        input: TorreViaInput,
        waistCm: Double? = null,
        neckCm: Double? = null,
        coefficients: Coefficients = coefficientsForEpochDay(currentEpochDay()),
        bodyAgeReference: BodyAgeReference = DEFAULT_BODY_AGE_REFERENCE,
    ): TorreViaResult = calculate(
        input.sex, input.age, input.height, input.weight, input.impedance,
        input.mode, input.vkeyCode, waistCm, neckCm, coefficients, bodyAgeReference,
    )

    /** 方便用 kg/Ω 单位的调用方。 */
    @JvmStatic
    @JvmOverloads
    fun calculateFromKgOhm(
        sex: Int = DEFAULT_SEX,
        age: Int = DEFAULT_AGE,
        heightCm: Double = DEFAULT_HEIGHT.toDouble(),
        weightKg: Double = DEFAULT_WEIGHT / 10.0,
        resistanceOhm: Double = DEFAULT_IMPEDANCE / 10.0,
        mode: Int = 0,
        vkeyCode: Int = DEFAULT_VKEY_CODE,
        waistCm: Double? = null,
        neckCm: Double? = null,
        coefficients: Coefficients = coefficientsForEpochDay(currentEpochDay()),
        bodyAgeReference: BodyAgeReference = DEFAULT_BODY_AGE_REFERENCE,
    ): TorreViaResult = calculate(
        sex, age, heightCm.toInt(), (weightKg * 10.0).roundToInt(), (resistanceOhm * 10.0).roundToInt(),
        mode, vkeyCode, waistCm, neckCm, coefficients, bodyAgeReference,
    )

    /**
     * 综合评估。
     *
     * - 健康提示综合 BMI 段、BFP 三档、ASMI（骨骼肌指数）、内脏脂肪等级、腰围五维输出。
     * - BMI/BFP 阈值按性别与年龄插值。
     *
     * @param waistCm 腰围（cm）；不传时不判定中心性肥胖
     */
    @JvmStatic
    @JvmOverloads
    fun assess(
        data: TorreViaData,
        sex: Int = DEFAULT_SEX,
        age: Int = DEFAULT_AGE,
        waistCm: Double? = null,
        k: Coefficients = coefficientsForEpochDay(currentEpochDay()),
    ): Assessment {
        val isMale = sex == 1
        val elderly = age >= ELDERLY_AGE
        val transition = elderlyWeight(age, k.elderlyTransitionHalfYears)

        val underT = lerp(k.underweightBmi, k.elderlyLowBmi, transition)
        val overT = lerp(k.overweightBmi, k.elderlyHighBmi, transition)
        val obeseT = lerp(k.obeseBmi, k.elderlyObeseBmi, transition)

        // Elderly bands include their upper bound (<=) while adult bands exclude it (<). At
        // exactly overT an elderly user is NORMAL and an adult is HIGH.
        val bodyType = if (elderly) {
            when {
                data.bmi < underT -> Level.LOW
                data.bmi <= overT -> Level.NORMAL
                data.bmi <= obeseT -> Level.HIGH
                else -> Level.VERY_HIGH
            }
        } else {
            when {
                data.bmi < underT -> Level.LOW
                data.bmi < overT -> Level.NORMAL
                data.bmi < obeseT -> Level.HIGH
                else -> Level.VERY_HIGH
            }
        }

        val bfpHigh = k.bodyFatCutoffs.high(isMale, age, k.bodyFatCutoffTransitionHalfYears)
        val bfpLow = k.bodyFatCutoffs.low(isMale, age, k.bodyFatCutoffTransitionHalfYears)
        val bodyFat = when {
            data.bfp < bfpLow -> Level.LOW
            // bfp equal to bfpHigh counts as HIGH. This grading never yields VERY_HIGH.
            data.bfp < bfpHigh -> Level.NORMAL
            else -> Level.HIGH
        }

        val lowAsmi = data.asmi < if (isMale) k.lowMuscleIndexMale else k.lowMuscleIndexFemale

        // The second clause needs both a low ASMI and a LOW body type, whatever the BMI limit is.
        val malnutrition = data.bmi < lerp(0.0, k.elderlyMalnutritionBmi, transition) ||
            (lowAsmi && bodyType == Level.LOW)

        // This is null when no waist is given. The summary tests it with == true, so null adds no
        // text.
        val centralObesity = waistCm?.let {
            it >= if (isMale) k.centralObesityWaistMale else k.centralObesityWaistFemale
        }

        // 内脏脂肪面积（VFA）判定：超过 VISCERAL_FAT_AREA_CUTOFF 偏高，达到 VISCERAL_FAT_AREA_HIGH_CUTOFF 明显偏高
        val vfaHigh = data.vfa > VISCERAL_FAT_AREA_CUTOFF
        val vfaGrade = when {
            data.vfa <= VISCERAL_FAT_AREA_CUTOFF -> VisceralFatGrade.NORMAL
            data.vfa < VISCERAL_FAT_AREA_HIGH_CUTOFF -> VisceralFatGrade.HIGH
            else -> VisceralFatGrade.VERY_HIGH
        }
        // 肥胖型肌肉减少症：内脏脂肪面积高 + 骨骼肌指数低
        val sarcopenicObesity = vfaHigh && lowAsmi

        val bodyTypeText = when (bodyType) {
            Level.LOW -> if (elderly) "偏轻" else "偏瘦"
            Level.NORMAL -> "正常"
            Level.HIGH -> "超重"
            Level.VERY_HIGH -> "肥胖"
        }
        val bodyFatText = when (bodyFat) {
            Level.LOW -> "体脂偏低"
            Level.NORMAL -> "体脂正常"
            else -> "体脂偏高"
        }
        val asmiText = if (lowAsmi) "，骨骼肌指数低于 AWGS 切点，建议关注肌少症风险" else ""
        val centralText = if (centralObesity == true) "，腰围超标，属中心性肥胖" else ""
        val vfaText = when (vfaGrade) {
            VisceralFatGrade.NORMAL -> ""
            VisceralFatGrade.HIGH ->
                "，内脏脂肪 ${data.vfa} cm² 偏高（超过中国切点 80）"
            VisceralFatGrade.VERY_HIGH ->
                "，内脏脂肪 ${data.vfa} cm² 明显偏高（已达 100 cm² 高风险线）"
        }
        val sarcopenicText = if (sarcopenicObesity) "，脂肪堆积与肌肉流失并存（肌少型肥胖），建议优先干预" else ""
        val malnutritionText = if (malnutrition) "，存在营养不良风险，建议进一步评估" else ""
        val summary = "BMI ${data.bmi} ${bodyTypeText}，体脂率 ${data.bfp}% " +
            "${bodyFatText}$asmiText${centralText}${vfaText}$malnutritionText$sarcopenicText"

        return Assessment(
            bodyType = bodyType,
            bodyFat = bodyFat,
            lowAsmi = lowAsmi,
            malnutrition = malnutrition,
            centralObesity = centralObesity,
            vfaHigh = vfaHigh,
            vfaGrade = vfaGrade,
            sarcopenicObesity = sarcopenicObesity,
            elderly = elderly,
            summary = summary,
        )
    }

    private fun fail(code: Int): TorreViaResult = TorreViaResult(code, errorText(code), null)

    // 保留一位小数
    private fun round1(x: Double): Double = (x * 10.0).roundToLong() / 10.0

}
