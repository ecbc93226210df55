package com.torrevia.v235

import kotlin.math.min

class TorreViaV235(
    private val db: CandidateReferenceDB = CandidateReferenceDB()
) {

    data class ReferenceKnot(val age: Int, val median: Double, val sd: Double, val source: String)

    /**
     * Each resistance table has one row per ageKnots entry (6) and one column per bmiKnots entry
     * (10). Changing either knot array requires reshaping both tables.
     */
    class ResistanceReference(
        val bmiKnots: DoubleArray = doubleArrayOf(16.0, 18.0, 20.0, 22.0, 24.0, 26.0, 28.0, 30.0, 32.0, 35.0),
        val ageKnots: IntArray = intArrayOf(40, 50, 60, 70, 80, 90),
        val resistanceMale: Array<DoubleArray> = arrayOf(
            doubleArrayOf(750.0, 683.0, 589.0, 532.0, 492.0, 462.0, 439.0, 422.0, 407.0, 393.0),
            doubleArrayOf(750.0, 670.0, 581.0, 527.0, 487.0, 458.0, 436.0, 420.0, 405.0, 391.0),
            doubleArrayOf(750.0, 657.0, 573.0, 520.0, 482.0, 455.0, 433.0, 416.0, 404.0, 389.0),
            doubleArrayOf(750.0, 644.0, 565.0, 514.0, 477.0, 451.0, 430.0, 414.0, 402.0, 390.0),
            doubleArrayOf(717.0, 595.0, 531.0, 486.0, 454.0, 428.0, 410.0, 395.0, 383.0, 381.0),
            doubleArrayOf(645.0, 553.0, 498.0, 459.0, 430.0, 407.0, 389.0, 377.0, 370.0, 370.0)
        ),
        val resistanceFemale: Array<DoubleArray> = arrayOf(
            doubleArrayOf(750.0, 750.0, 669.0, 591.0, 538.0, 502.0, 475.0, 454.0, 440.0, 434.0),
            doubleArrayOf(750.0, 750.0, 671.0, 593.0, 542.0, 507.0, 478.0, 460.0, 452.0, 447.0),
            doubleArrayOf(750.0, 750.0, 675.0, 598.0, 545.0, 509.0, 486.0, 473.0, 466.0, 462.0),
            doubleArrayOf(750.0, 750.0, 679.0, 600.0, 548.0, 516.0, 499.0, 486.0, 480.0, 479.0),
            doubleArrayOf(750.0, 750.0, 653.0, 581.0, 538.0, 512.0, 496.0, 487.0, 480.0, 484.0),
            doubleArrayOf(750.0, 735.0, 626.0, 565.0, 531.0, 509.0, 494.0, 487.0, 481.0, 487.0)
        ),
        val minResistanceOhm: Double = 250.0,
        val maxResistanceOhm: Double = 750.0,
        val name: String = "DeurenbergInverted-CN-2D"
    )

    class SkeletalMuscleFromAsm(
        val slope: Double = 1.21,
        val intercept: Double = -0.98,
        val ageThreshold: Int = 50,
        val ageSlope: Double = 0.04,
        val name: String = "Zhang2013-PLOSOne-MRI-CN(起点50)"
    )

    class VisceralFatModel(
        val coefMale: Double = 5.2,
        val coefFemale: Double = 4.9,
        val referenceAge: Int = 45,
        val ageSlope: Double = 0.01,
        val name: String = "FatMassAnchored-CN80"
    )

    enum class VisceralFatMethod {
        BMI_BODYFAT,
        FAT_MASS,
        ANTHROPOMETRIC
    }

    /** 以 BMI、体脂率锚点估算内脏脂肪的参数。 */
    class VisceralFatBmiBfModel(
        val anchorVfa: Double = 80.0,
        val anchorBmiMale: Double = 25.0,
        val anchorBodyFatMale: Double = 25.0,
        val anchorBmiFemale: Double = 26.0,
        val anchorBodyFatFemale: Double = 36.0,
        val bmiSlope: Double = 4.5,
        val bodyFatSlope: Double = 1.5,
        val anchorAge: Int = 60,
        val ageSlope: Double = 0.5,
        val name: String = "BmiBodyFatAnchored-CN80"
    )

    /** 内脏脂肪（VFA）分级。 */
    enum class VisceralFatGrade { NORMAL, HIGH, VERY_HIGH }

    /** 按年龄、腰围、颈围估算内脏脂肪的线性方程系数。 */
    class VisceralFatEquation(
        val ageMale: Double = 3.7,
        val waistMale: Double = 2.4,
        val neckMale: Double = 5.5,
        val interceptMale: Double = -443.6,
        val ageFemale: Double = 2.8,
        val waistFemale: Double = 1.7,
        val neckFemale: Double = 6.5,
        val interceptFemale: Double = -367.3,
        val name: String = "Zhang2022-MRI-仅超重肥胖"
    )

    /** 肌肉量随年龄衰减的双段线性模型：峰值后慢速衰减，accelerationAge 之后快速衰减。 */
    class MuscleAgingModel(
        val peakAge: Int = 40,
        val skeletalMusclePeakAge: Int = 50,
        val accelerationAge: Int = 70,              // 70 岁后进入快速老化段
        val slowRateMale: Double = 0.0430,
        val slowRateFemale: Double = 0.0330,
        val fastRateMale: Double = 0.0850,
        val fastRateFemale: Double = 0.0400,
        val muscleFractionOfFfm: Double = 0.43,     // 全身肌肉约占 FFM 43%
        val ffmReferenceAge: Int = 45,
        val smmReferenceAge: Int = 45,
        val asmReferenceAge: Int = 45,
        val agingAgeCap: Int = AGE_INJECTION_CAP,   // 默认沿用注入链路的年龄上限；<=0 表示不夹紧
        val name: String = "CrossSectional0.47-0.37-Accel70"
    ) {
        /**
         * A cap of zero or less leaves the age unchanged.
         */
        fun cappedAge(age: Int): Int = if (agingAgeCap > 0) min(age, agingAgeCap) else age

        /**
         * 从 peak 到 rawAge（按 agingAgeCap 夹紧）的累计衰减比例，男/女分列：
         * peak 至 accelerationAge 按慢速率累计，accelerationAge 之后按快速率累计。
         */
        @JvmOverloads
        fun cumulativeDecline(rawAge: Int, male: Boolean, peak: Int = peakAge): Double {
            // Capping comes first, so every age above agingAgeCap gets the same decline.
            val age = cappedAge(rawAge)
            // Ages at or below peak, after capping, have no decline.
            if (age <= peak) return 0.0
            val slow = if (male) slowRateMale else slowRateFemale
            val fast = if (male) fastRateMale else fastRateFemale
            // The slow phase runs from peak to accelerationAge at most. If peak is at or beyond
            // accelerationAge, it contributes no years.
            val slowYears = (min(age, accelerationAge) - peak).coerceAtLeast(0)
            val fastYears = (age - accelerationAge).coerceAtLeast(0)
            // Example for a man aged 50 with peak 40: 0.043 × 10 slow years + 0 fast years = 0.43.
            return slow * slowYears + fast * fastYears
        }

        /**
         * age 相对 referenceAge 的肌肉保留比值，限制在 [0.3, 1.5]；
         * 参考年龄的保留率 <= 0 时返回 1.0。
         */
        @JvmOverloads
        fun factor(age: Int, referenceAge: Int, male: Boolean, peak: Int = peakAge): Double {
            val value = 1.0 - cumulativeDecline(age, male, peak)
            val ref = 1.0 - cumulativeDecline(referenceAge, male, peak)
            // A reference retention at or below zero would make the ratio meaningless or flip its
            // sign, so the factor falls back to neutral.
            if (ref <= 0.0) return 1.0
            // Example for a man aged 50 against reference 45: (1 − 0.43) / (1 − 0.215) ≈ 0.726.
            // Negative retention at high ages clamps to 0.3.
            return (value / ref).coerceIn(0.3, 1.5)
        }
    }
}
