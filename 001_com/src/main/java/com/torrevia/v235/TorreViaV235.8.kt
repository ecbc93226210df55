package com.torrevia.v235

object TorreViaV235 {

    // Coefficient and cut-off settings for the body-composition models.
    class Coefficients(
        val ffmMale: DoubleArray? = null,
        val ffmFemale: DoubleArray? = null,
        val tbwMale: DoubleArray? = null,
        val tbwFemale: DoubleArray? = null,
        val calibrationMale: Array<BodyFatCalibration>? = null,
        val calibrationFemale: Array<BodyFatCalibration>? = null,

        // 骨矿占瘦体重比例。
        val boneMineralFractionOfFfm: Double = 0.0,
        // 骨矿干重 → 湿重的换算系数。
        val boneWetWeightMultiplier: Double = 0.0,
        // 全部矿物占 FFM 比例。
        val totalMineralFractionOfFfm: Double = 0.0,

        // 蛋白质与矿物占 FFM 比例。
        val proteinMineralFractionOfFfm: Double = 0.0,

        // tbwFromHydration：身体总水分按 FFM 水合系数推算，水合系数随年龄在 young 与 elderly 之间取值。
        val tbwFromHydration: Boolean = false,
        val ffmHydrationYoung: Double = 0.0,
        val ffmHydrationElderly: Double = 0.0,
        val hydrationYoungAge: Int = 0,
        val hydrationElderlyAge: Int = 0,
        // 水合系数上下限。
        val hydrationMin: Double = 0.0,
        val hydrationMax: Double = 0.0,

        // 标准体重所用的 BMI。
        val standardBmiMale: Double = 0.0,
        val standardBmiFemale: Double = 0.0,

        // 目标体脂率与目标 FFMI。
        val targetBodyFatMale: Double = 0.0,
        val targetBodyFatFemale: Double = 0.0,
        val targetFfmiMale: Double = 0.0,
        val targetFfmiFemale: Double = 0.0,
        val targetFfmiReferenceAge: Int = 0,
        val bodyFatCutoffs: BodyFatCutoffs? = null,
        val underweightBmi: Double = 0.0,
        val overweightBmi: Double = 0.0,
        val obeseBmi: Double = 0.0,
        val elderlyLowBmi: Double = 0.0,
        val elderlyHighBmi: Double = 0.0,
        val elderlyObeseBmi: Double = 0.0,
        val elderlyMalnutritionBmi: Double = 0.0,

        // 由 ASM 推算骨骼肌的模型。
        val smmFromAsm: SkeletalMuscleFromAsm? = null,
        val asmFractionOfFfmMale: ClosedFloatingPointRange<Double>? = null,
        val asmFractionOfFfmFemale: ClosedFloatingPointRange<Double>? = null,
        // SMM 占 FFM 的比例区间。
        val smmFractionOfFfmMale: ClosedFloatingPointRange<Double>? = null,
        val smmFractionOfFfmFemale: ClosedFloatingPointRange<Double>? = null,
        val muscleAging: MuscleAgingModel? = null,

        // 内脏脂肪算法及各算法的系数。
        val visceralFatMethod: VisceralFatMethod? = null,
        val visceralFatBmiBfModel: VisceralFatBmiBfModel? = null,
        val visceralFatModel: VisceralFatModel? = null,
        val visceralFatEquation: VisceralFatEquation? = null,

        val asmEquation: AsmEquation? = null,
        val lowMuscleIndexMale: Double = 0.0,
        val lowMuscleIndexFemale: Double = 0.0,
        val allowMuscleReduction: Boolean = false,
        val muscleReductionAsmiMale: Double = 0.0,
        val muscleReductionAsmiFemale: Double = 0.0,
        val centralObesityWaistMale: Double = 0.0,
        val centralObesityWaistFemale: Double = 0.0,

        // 身体分数算法及其模型。
        val bodyScoreMethod: BodyScoreMethod? = null,
        val bodyScoreModel: BodyScoreModel? = null,

        @Deprecated(
            message = "已失效，计算不再读取；哨兵固定为 ESTIMATE_IMPEDANCE_TRIGGER = 6000，常开不可关",
            level = DeprecationLevel.WARNING,
        )
        val estimateImpedanceTrigger: Int? = null,
        val estimateAgeCap: Int = 0,
        val resistanceReference: ResistanceReference? = null,

        // 群体名称。
        val populationName: String? = null,

        // 老年分档、体脂分档与校准切换的过渡半宽(岁)。
        val elderlyTransitionHalfYears: Double = 0.0,
        val bodyFatCutoffTransitionHalfYears: Double = 0.0,
        val calibrationTransitionHalfYears: Double = 0.0,
    )

    // 内脏脂肪算法。
    enum class VisceralFatMethod {
        BMI_BODYFAT,
        FAT_MASS,
        ANTHROPOMETRIC,
    }

    // 身体分数算法。
    enum class BodyScoreMethod {
        DOMAIN_CN,
        LEGACY_V235,
    }

    // V2.3.5 旧版内脏脂肪等级与身体分数计算。
    private object LegacyV235 {
        // 12 行线性系数，按 sex 交替排列：{身高, 体重, 年龄, 阻抗, 常数}。
        private val COEF = arrayOf<IntArray>(
            intArrayOf(-3332, 7509, 196, 72, 227193),
            intArrayOf(-3315, 6216, 183, 85, 225540),
            intArrayOf(31860, 19340, -2060, -1320, -1645560),
            intArrayOf(28670, 38940, -4080, -1235, -1576650),
            intArrayOf(87700, 297300, 12800, -6030, 517500),
            intArrayOf(93900, 375800, -3200, -6925, 97000),
            intArrayOf(75432, 99474, -34382, -3090, -2882821),
            intArrayOf(75037, 131523, -43376, -3486, -3117751),
            intArrayOf(-1651, 2628, 649, 24, 123445),
            intArrayOf(-2675, 4200, 1462, 123, 139871),
            intArrayOf(-11165, 15784, 4615, 415, 832548),
            intArrayOf(-7471, 9161, 4184, 517, 542267),
        )

        // 第 row 条原始线性式：(a*H + b*W/10 + d*年龄 + e*阻抗/10 + c) / 10000。
        private fun rawLinear(row: Int, height: Int, weight: Int, imp10: Int, age: Int): Double {
            val c = COEF[row]
            return (c[0] * height + c[1] * weight / 10.0 + c[2] * age + c[3] * imp10 / 10.0 + c[4]) / 10000.0
        }

        // 保留一位小数：按旧版整数运算对百分位进位。
        private fun round1Compat(x: Double): Double {
            // Drops digits below the hundredths, then rounds the hundredths digit half away from
            // zero: 3.456 gives 345, rem 5, result 3.5; 3.449 gives 3.4; -3.456 gives -3.5.
            val scaled = trunc(x * 100.0)
            val base = (scaled / 10) * 10
            val rem = scaled - base
            val tenTimes = when {
                rem >= 5 -> base + 10
                rem < -4 -> base - 10
                else -> base
            }
            return tenTimes / 100.0
        }

        // 内脏脂肪等级(VFR)：取 1~59，小数部分按 0.5 档取。
        private fun calcVfr(height: Int, weight: Int, imp10: Int, sex: Int, age: Int): Double {
            val raw = trunc(rawLinear(sex + 8, height, weight, imp10, age) * 10.0)
            // raw is VFR times ten, truncated toward zero. A tenths digit of 6 to 9 adds .5 and 0
            // to 5 drops it: 237 gives 23.5, 235 gives 23.0.
            return when {
                raw < 10 -> 1.0
                raw > 589 -> 59.0
                else -> (raw / 10 * 10 + if (raw - raw / 10 * 10 > 5) 5 else 0) / 10.0
            }
        }

        /**
         * Weight is in tenths of a kilogram and height in centimetres. sex selects rows sex, sex +
         * 2 and sex + 8 of COEF, so a value below 0 or above 3 throws. A weight of 0 gives
         * infinite or NaN intermediates, and clampD returns NaN unchanged.
         */
        fun compute(sex: Int, age: Int, height: Int, weight: Int, impedance: Int): Legacy {
            // The formulas use the value decryptImpedance returns for this weight, never the
            // impedance as passed in.
            val imp10 = TorreViaV235.decryptImpedance(impedance, weight)
            val w = weight.toDouble()
            val bodyFat = clampD(rawLinear(sex, height, weight, imp10, age) / w * 1000.0, 5.0, 45.0)
            var slm = clampD(rawLinear(sex + 2, height, weight, imp10, age) / 10.0, 7.0, 141.5)
            // 肌肉量与 (体重 − 脂肪量) 之差超出 [1, 4] 时，按差值修正肌肉量。
            val diff = bodyFat * w / -1000.0 + w / 10.0 - slm
            // This keeps weight minus fat minus muscle within [1, 4] kg. At 70 kg and 20% fat, 56
            // kg is left; with muscle 50 the diff is 6, so muscle becomes 52.
            if (diff >= 4.0) {
                slm = diff + slm - 4.0
            } else if (diff <= 1.0) {
                slm = diff + slm - 1.0
            }
            // The correction can leave the range, so muscle is clamped again; after this clamp the
            // diff may fall outside [1, 4].
            val slmClamped = clampD(slm, 7.0, 141.5)
            val vfr = clampD(calcVfr(height, weight, imp10, sex, age), 1.0, 59.0)
            val h = height.toDouble()
            // 标准体重按身高平方换算，结果保留一位小数。
            val standardWeight = clampD(trunc((if (sex != 0) 21.564 else 20.917) * h * h / 1000.0) / 10.0, 16.0, 105.0)
            val score = calcScore(vfr, slmClamped, standardWeight, height, weight, imp10, sex, age)
            return Legacy(round1Compat(vfr), score)
        }

        // 身体分数：BMI、体脂、肌肉与内脏脂肪各项得分加权，结果取 45~100。
        private fun calcScore(vfr: Double, slm: Double, sbw: Double, height: Int, weight: Int, imp10: Int, sex: Int,
                              age: Int): Int {
            val w = weight.toDouble()
            val h = height.toDouble()
            // Tenths of a kilogram times 1000 over centimetres squared gives kg/m²: 700 * 1000 /
            // 28900 = 24.2.
            val bmi = w * 1000.0 / (h * h)
            // The parabola peaks near BMI 21.3 at about 98.6, so the 96 cap applies there. BMI
            // 24.2 scores about 49 and is raised to 55.
            var bmiScore = -5.686 * bmi * bmi + bmi * 241.7 - 2470.0
            // This is the same body-fat percentage and [5, 45] clamp as in compute.
            var fatRate = rawLinear(sex, height, weight, imp10, age) / w * 1000.0
            if (bmiScore < 55.0) {
                bmiScore = 55.0
            } else if (bmiScore > 96.0) {
                bmiScore = 96.0
            }
            if (fatRate > 45.0) {
                fatRate = 45.0
            } else if (fatRate < 5.0) {
                fatRate = 5.0
            }
            // Age adds 0.03 points per year, so age 40 adds 1.2.
            val adjustedFat = fatRate + age * 0.03
            val fatScoreRaw = if (sex != 0) {
                0.0001085 * adjustedFat * adjustedFat * adjustedFat * adjustedFat -
                    0.003181 * adjustedFat * adjustedFat * adjustedFat -
                    0.2952 * adjustedFat * adjustedFat + adjustedFat * 10.85 + 0.4248
            } else {
                0.0002469 * adjustedFat * adjustedFat * adjustedFat * adjustedFat -
                    0.02788 * adjustedFat * adjustedFat * adjustedFat +
                    0.9597 * adjustedFat * adjustedFat - adjustedFat * 10.02 + 80.42
            }
            // The fat score is floored at 55 but has no upper cap.
            val fatScore = if (fatScoreRaw < 55.0) 55.0 else fatScoreRaw
            // From VFR 15 upward the term is a flat −50.
            val vfrScore = if (vfr < 15.0) {
                0.007212 * vfr * vfr * vfr * vfr * vfr - 0.2825 * vfr * vfr * vfr * vfr + 3.912 * vfr * vfr * vfr -
                    22.27 * vfr * vfr + vfr * 30.38 + 89.35
            } else {
                -50.0
            }
            val muscleScore = 90.0 + slm - (if (sex != 0) 0.77 else 0.735) * sbw
            // The weights sum to 0.98. Muscle is capped at 100 and VFR floored at −50 before
            // weighting, and the sum is truncated toward zero.
            var score = trunc(bmiScore * 0.4 + fatScore * 0.4 + (if (muscleScore > 100.0) 100.0 else muscleScore) * 0.1 +
                (if (vfrScore < -50.0) -50.0 else vfrScore) * 0.08)
            if (score >= 101) {
                score = 100
            }
            // The final score always lands in 45..100.
            if (score <= 45) {
                return 45
            }
            return score
        }

        // 旧版输出：内脏脂肪等级 vfr 与身体分数 sbc。
        data class Legacy(val vfr: Double, val sbc: Int)

        // 朝 0 截断。
        private fun trunc(x: Double): Int = x.toInt()

        // 夹到 [lo, hi]。
        private fun clampD(x: Double, lo: Double, hi: Double): Double =
            if (x < lo) lo else if (x > hi) hi else x
    }

    enum class Level { LOW, NORMAL, HIGH, VERY_HIGH }
}
