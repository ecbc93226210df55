package com.torrevia.v235

object TorreViaV235 {

    data class BodyFatCalibration(
        val intercept: Double = -4.82,
        val slope: Double = 1.387,
        val minCorrection: Double = 0.0,
        val maxCorrection: Double = 8.0,
        val source: String =
            "Yang 2016 PLOS One 11:e0160105 (未按年龄段分层，占位)"
    )

    // Body-fat cutoffs per age band and sex; ageBandUpper holds the inclusive upper age of each band.
    class BodyFatCutoffs(
        val ageBandUpper: IntArray = intArrayOf(39, 59, Int.MAX_VALUE),
        val lowMale: DoubleArray = doubleArrayOf(8.0, 11.0, 13.0),
        val highMale: DoubleArray = doubleArrayOf(25.0, 27.0, 30.0),
        val lowFemale: DoubleArray = doubleArrayOf(21.0, 23.0, 24.0),
        val highFemale: DoubleArray = doubleArrayOf(33.0, 34.0, 36.0),
        val name: String = "Gallagher2000-CN-anchored"
    ) {
        private fun band(age: Int): Int {
            for (i in ageBandUpper.indices) if (age <= ageBandUpper[i]) return i
            // Ages above every bound fall into the last band.
            return ageBandUpper.size - 1
        }

        // Moves towards each next band's value over +/- halfYears around the band boundary.
        private fun blend(v: DoubleArray, age: Int, halfYears: Double): Double {
            // A zero or negative width gives a hard step at each band edge.
            if (halfYears <= 0.0) return v[band(age)]
            var result = v[0]
            // The last upper bound closes the final band and is not a boundary. Capping n keeps
            // v[i + 1] and ageBandUpper[i] in range.
            val n = minOf(v.size - 1, ageBandUpper.size - 1)
            for (i in 0 until n) {
                val boundary = ageBandUpper[i] + 0.5
                // Linear ramp across the boundary. With boundary 39.5 and halfYears 2, age 39
                // gives t = (39 - 39.5 + 2) / 4 = 0.375, so male low is 8 + (11 - 8) * 0.375 =
                // 9.125.
                val t = ((age - boundary + halfYears) / (2.0 * halfYears)).coerceIn(0.0, 1.0)
                // Ramps apply in order, so boundaries must ascend. If two boundaries sit closer
                // than 2 * halfYears, their ramps overlap and mix.
                result += (v[i + 1] - result) * t
            }
            return result
        }

        @JvmOverloads
        fun low(male: Boolean, age: Int, halfYears: Double = 0.0): Double =
            blend(if (male) lowMale else lowFemale, age, halfYears)
        @JvmOverloads
        fun high(male: Boolean, age: Int, halfYears: Double = 0.0): Double =
            blend(if (male) highMale else highFemale, age, halfYears)
    }

    data class BodyScoreDetail(
        val bodyFatScore: Double,
        val muscleScore: Double,
        val bmiScore: Double,
        val visceralScore: Double,
        val rawTotal: Double,
        val elderlyCriteria: Boolean,
        val weakestDomain: String
    )

    enum class BodyScoreMethod { DOMAIN_CN, LEGACY_V235 }

    // Domain weights and slopes of the body score, with adult and elderly variants.
    class BodyScoreModel(
        val adultWeights: DoubleArray = doubleArrayOf(0.30, 0.25, 0.25, 0.20),
        val elderlyWeights: DoubleArray = doubleArrayOf(0.20, 0.40, 0.25, 0.15),
        val bodyFatBelowSlope: Double = 2.5,
        val bodyFatBelowSlopeElderly: Double = 4.0,
        val bodyFatAboveSlope: Double = 3.0,
        val bodyFatAboveSlopeElderly: Double = 2.0,
        val muscleGoodRatio: Double = 1.2,
        val muscleAtCutoffScore: Double = 60.0,
        val muscleZeroSpan: Double = 0.2,
        val bmiBelowSlope: Double = 6.0,
        val bmiBelowSlopeElderly: Double = 10.0,
        val bmiAboveSlope: Double = 5.0,
        val bmiAboveSlopeElderly: Double = 4.0,
        val visceralFullScoreArea: Double = 50.0,
        val visceralAtCutoffScore: Double = 70.0,
        val visceralAboveSlope: Double = 0.6,
        val weakestPenaltyWeight: Double = 0.35,
        val outputFloor: Int = 45,
        val name: String = "DomainWeighted-CN-Elderly"
    )

}
