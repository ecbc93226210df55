package com.torrevia.v235

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * Every function shown here returns a value computed only from its arguments, and the nested types
 * hold only vals, so nothing here keeps mutable state.
 */
object TorreViaV235 {

    /**
     * 身体指标总体等级，BMI 与体脂共用。
     */
    enum class Level { LOW, NORMAL, HIGH, VERY_HIGH }

    /**
     * 内脏脂肪分级。
     */
    enum class VisceralFatGrade { NORMAL, HIGH, VERY_HIGH }

    /**
     * 线性插值：a→b，t∈[0,1]。
     */
    private fun lerp(a: Double, b: Double, t: Double): Double = a + (b - a) * t

    /** 迁移表相位，当前版本固定为 0。 */
    @JvmStatic
    fun migrationTablePhase(epochDay: Long): Double = 0.0

    /** 迁移比例，当前版本为常量。 */
    @JvmStatic
    fun migrationFraction(epochDay: Long): Double = 0.43

    /** 过渡半程（年），当前版本为常量。 */
    @JvmStatic
    fun transitionHalfYears(epochDay: Long): Double = 3.0

    /** 女性最大修正量，当前版本为常量。 */
    @JvmStatic
    fun femaleMaxCorrection(epochDay: Long): Double = 7.2

    /**
     * 年龄段。
     *
     * | 段             | 范围       |
     * |----------------|-----------|
     * | UNDER_45 (0)   | <45       |
     * | BAND_45_59 (1) | 45–59     |
     * | BAND_60_74 (2) | 60–74     |
     * | BAND_75_PLUS(3)| ≥75       |
     */
    enum class AgeBand {
        /**
         * The doc table numbers the bands by declaration order (0 to 3), so reordering or
         * inserting constants changes every ordinal.
         */
        UNDER_45,
        BAND_45_59,
        BAND_60_74,
        BAND_75_PLUS;

        companion object {
            @JvmStatic
            fun of(age: Int): AgeBand = when {
                // Branches must stay in this order, because each test relies on the earlier ones
                // having excluded younger ages. Boundaries are lower-inclusive: of(44) is
                // UNDER_45, of(45) is BAND_45_59 and of(75) is BAND_75_PLUS. Negative ages fall
                // into UNDER_45, and there is no upper limit.
                age < 45 -> UNDER_45
                age < 60 -> BAND_45_59
                age < 75 -> BAND_60_74
                else -> BAND_75_PLUS
            }
        }
    }

    /**
     * ASM 计算所需的分性别标定系数 + 可选残差修正项。
     */
    class AsmEquation(
        val interceptMale: Double,
        val riMale: Double,
        val weightMale: Double,
        val ageMale: Double,
        val interceptFemale: Double,
        val riFemale: Double,
        val weightFemale: Double,
        val ageFemale: Double,
        /** 可选残差：男性修正，默认 0。 */
        val biasCorrectionMale: Double = 0.0,
        /** 可选残差：女性修正，默认 0。 */
        val biasCorrectionFemale: Double = 0.0,
        /** 标定名称。 */
        val name: String,
    )

    /**
     * Of these calibrations only KIM has non-zero age coefficients and bias corrections. The
     * others use 0 for both, so age has no effect on their result.
     */
    object AsmEquations {
        // 基线，不带残差。
        @JvmField
        val YOSHIDA_2014 = AsmEquation(
            interceptMale = -0.019, riMale = 0.197, weightMale = 0.179, ageMale = 0.000,
            interceptFemale = 0.881, riFemale = 0.211, weightFemale = 0.170, ageFemale = 0.000,
            name = "Yoshida2014",
        )
        // Kim 系数 + 水平残差修正。
        @JvmField
        val KIM = AsmEquation(
            interceptMale = 8.617, riMale = 0.104, weightMale = 0.055,
            ageMale = 0.050,
            interceptFemale = 5.663, riFemale = 0.104, weightFemale = 0.055,
            ageFemale = 0.050,
            biasCorrectionMale = 1.5,
            biasCorrectionFemale = 1.0,
            name = "Kim+水平标定",
        )
        // 另一组 ASM 参考方程，不带残差。
        @JvmField
        val RANGEL_PENICHE = AsmEquation(
            interceptMale = 2.65424, riMale = 0.23940, weightMale = 0.065, ageMale = 0.0,
            interceptFemale = -0.05376, riFemale = 0.23940, weightFemale = 0.065, ageFemale = 0.0,
            name = "RangelPeniche",
        )
    }

    /**
     * 身体成分总评结果。
     *
     * @param bmiLevel BMI 所处等级
     * @param bodyFatLevel 体脂率所处等级
     * @param lowMuscleMass 是否判定为低肌肉质量
     * @param malnutritionRisk 是否存在营养风险
     * @param centralObesity 是否中心性肥胖；可为 `null`
     * @param visceralObesity 是否内脏脂肪偏高
     * @param visceralGrade 内脏脂肪细分
     * @param sarcopenicObesity 肥胖 + 肌肉质量偏低同时存在
     * @param elderlyCriteria 是否适用老年判定
     * @param summary 综合摘要
     */
    data class Assessment(
        val bmiLevel: Level,
        val bodyFatLevel: Level,
        val lowMuscleMass: Boolean,
        val malnutritionRisk: Boolean,
        val centralObesity: Boolean?,
        val visceralObesity: Boolean,
        val visceralGrade: VisceralFatGrade,
        val sarcopenicObesity: Boolean,
        val elderlyCriteria: Boolean,
        val summary: String,
    )

    /**
     * 身体年龄算法的参考曲线组合。
     *
     * - 体脂：BES 2010 节点 + 插值端点，按性别区分
     * - SMI：可选，默认不启用
     */
    class BodyAgeReference(
        /**
         * 体脂身体年龄参考 — 男性。
         */
        val bodyFatKnotsMale: Array<ReferenceKnot> = arrayOf(
            ReferenceKnot(25, 25.2, 6.4,
                "插值假设：BES 2010 未单列该年龄段，由总体均值 23.1 与 55/85 岁两点反推"),
            ReferenceKnot(55, 28.0, 6.4,
                "实测：BES 2010 男性 50-59 岁均值 24.3±6.4，+3.7 换算"),
            ReferenceKnot(85, 23.3, 6.4,
                "实测：BES 2010 男性 80-89 岁均值 19.6±6.3，+3.7 换算"),
        ),
        /**
         * 体脂身体年龄参考 — 女性。
         */
        val bodyFatKnotsFemale: Array<ReferenceKnot> = arrayOf(
            ReferenceKnot(25, 32.3, 7.4,
                "实测：BES 2010 女性 20-29 岁均值 28.6±6.9，+3.7 换算"),
            ReferenceKnot(65, 39.3, 7.4,
                "实测：BES 2010 女性 60-69 岁均值 35.6±7.2，+3.7 换算"),
            ReferenceKnot(85, 36.7, 7.4,
                "插值假设：按男性 55→85 岁的回落比例外推"),
        ),
        /* 体脂权重。 */
        val bodyFatWeight: Double = 1.0,
        /** SMI 曲线（男）。`null` = 不使用 SMI。 */
        val smiKnotsMale: Array<ReferenceKnot>? = null,
        val smiKnotsFemale: Array<ReferenceKnot>? = null,
        val smiWeight: Double = 0.0,
        /* 身体年龄与真实年龄的最大偏差（年）。 */
        val maxDeviationYears: Int = 10,
        /* 每个 SD 对应的年数。 */
        val yearsPerSd: Double = 5.0,
        /* blend 系数。 */
        val optimalBlend: Double = 0.5,
        /* 最年轻端的偏移（年）。 */
        val youngestShift: Double = -5.0,
    )
}
