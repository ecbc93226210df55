package com.torrevia.v235

import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

object TorreViaV235 {

    enum class BodyScoreMethod {
        DOMAIN_CN,
        LEGACY_V235
    }

    enum class VisceralFatMethod {
        BMI_BODYFAT,
        FAT_MASS,
        ANTHROPOMETRIC
    }

    private fun core(
        sex: Int,
        age: Int,
        heightCm: Int,
        weightHg: Int,
        impedanceOhm: Int,
        impedanceEstimated: Boolean,
        waistCm: Double?,
        neckCm: Double?,
        k: Coefficients,
        ref: BodyAgeReference,
    ): TorreViaData {
        val male = sex == 1
        val weightKg = weightHg / 10.0
        val h = heightCm.toDouble()
        val hm = h / 100.0
        val hm2 = hm * hm

        // The decoded value is in tenths of an ohm. For example, impedance 5000 at 700 hg decodes
        // to (5000 - 1000 - 280) / 0.6 = 6200, which is 620.0 ohm.
        val rOhm = decryptImpedance(impedanceOhm, weightHg) / 10.0
        // A floor of 1 ohm keeps the divisor in ri positive when decoding gives zero or a negative
        // value.
        val rSafe = if (rOhm < 1.0) 1.0 else rOhm
        val ri = h * h / rSafe

        val ffmCoef = if (male) k.ffmMale else k.ffmFemale
        val ffmRaw = ffmCoef[0] + ffmCoef[1] * ri + ffmCoef[2] * weightKg + ffmCoef[3] * rSafe
        // Aging scales only the muscle share of FFM. With factor 0.9 and a muscle fraction of 0.5,
        // FFM is multiplied by 1 - 0.1 * 0.5 = 0.95.
        val ffmEffective = k.muscleAging.factor(
            age,
            k.muscleAging.ffmReferenceAge,
            male,
        ).let { factor ->
            1.0 - (1.0 - factor) * k.muscleAging.muscleFractionOfFfm
        } * ffmRaw

        // Bounding FFM to 20–95% of weight keeps the formula's fat mass between 5% and 80% of
        // weight.
        val fatMassFormula = weightKg - clamp(ffmEffective, weightKg * 0.20, weightKg * 0.95)
        val fatRateFormula = fatMassFormula / weightKg * 100.0
        val calibration = calibrationAt(
            age = age,
            calibration = if (male) k.calibrationMale else k.calibrationFemale,
            transitionHalfYears = k.calibrationTransitionHalfYears,
        )
        // The correction moves the rate toward intercept + slope * rate, but only by an amount
        // within the calibration bounds.
        val correctedFatRate = fatRateFormula +
            clamp(
                calibration.intercept + calibration.slope * fatRateFormula - fatRateFormula,
                calibration.minCorrection,
                calibration.maxCorrection,
            )
        val bfPct = clamp(correctedFatRate, 3.0, 70.0)
        val fatKg = weightKg * bfPct / 100.0
        val leanKg = weightKg - fatKg

        // Between the young and elderly ages the hydration fraction is a linear blend, and it is
        // held at the end values outside that span. The two ages must differ.
        val tbwHydrationFraction = k.ffmHydrationYoung +
            (k.ffmHydrationElderly - k.ffmHydrationYoung) *
            ((age - k.hydrationYoungAge).toDouble() /
                (k.hydrationElderlyAge - k.hydrationYoungAge)).coerceIn(0.0, 1.0)
        val tbwKg = if (k.tbwFromHydration) {
            tbwHydrationFraction * leanKg
        } else {
            val tb = if (male) k.tbwMale else k.tbwFemale
            clamp(
                tb[0] + tb[1] * ri + tb[2] * weightKg,
                k.hydrationMin * leanKg,
                k.hydrationMax * leanKg,
            )
        }
        val tbwPct = tbwKg / weightKg * 100.0
        val boneMineralKg = k.boneMineralFractionOfFfm * leanKg
        val boneWetKg = boneMineralKg * k.boneWetWeightMultiplier
        // Protein is what remains of lean mass after water and minerals, and it is never negative.
        val proteinKg = (
            leanKg - tbwKg - k.proteinMineralFractionOfFfm * leanKg
            ).coerceAtLeast(0.0)

        val muscleKg = (leanKg - boneWetKg).coerceAtLeast(0.0)
        val muscleRate = muscleKg / weightKg * 100.0
        val proteinRate = proteinKg / weightKg * 100.0

        val asm = k.asmEquation
        val asmAgeRef = k.muscleAging.asmReferenceAge
        val smmAgeMax = k.muscleAging.skeletalMusclePeakAge
        // The age term uses the fixed reference age. The actual age enters only through the aging
        // factor applied below.
        var asmRaw = if (male) {
            asm.interceptMale +
                asm.riMale * ri +
                asm.weightMale * weightKg +
                asm.ageMale * asmAgeRef
        } else {
            asm.interceptFemale +
                asm.riFemale * ri +
                asm.weightFemale * weightKg +
                asm.ageFemale * asmAgeRef
        }
        asmRaw += if (male) asm.biasCorrectionMale else asm.biasCorrectionFemale
        asmRaw *= k.muscleAging.factor(
            age = age,
            reference = asmAgeRef,
            male = male,
            peak = smmAgeMax,
        )
        val asmRange = if (male) k.asmFractionOfFfmMale else k.asmFractionOfFfmFemale
        val asmKg = clamp(asmRaw, asmRange.start * leanKg, asmRange.endInclusive * leanKg)

        val smmConverter = k.smmFromAsm
        // The age deduction applies only above the threshold, using the capped age.
        val smmRaw = smmConverter.slope * asmKg +
            smmConverter.intercept -
            smmConverter.ageSlope *
            (k.muscleAging.cappedAge(age) - smmConverter.ageThreshold).coerceAtLeast(0)
        val smmRange = if (male) k.smmFractionOfFfmMale else k.smmFractionOfFfmFemale
        val smmKg = clamp(smmRaw, smmRange.start * leanKg, smmRange.endInclusive * leanKg)

        // For 70 kg, 170 cm, age 30 and male, this gives 700 + 1062.5 - 150 + 5 = 1617.5, which
        // rounds to 1618.
        val bmrMifflin = (10.0 * weightKg + 6.25 * h - 5.0 * age +
            (if (male) 5.0 else -161.0)).roundToInt().coerceIn(600, 4000)
        // From age 55 to 65 the estimate shifts from the Mifflin value to the lean-mass based one.
        val bmrAmjad = 1393.019 - 11.112 * age + 11.963 * leanKg
        // At age 60 each estimate gets half the weight.
        val elderlyWeight = ((age - 55.0) / 10.0).coerceIn(0.0, 1.0)
        val bmrBlend = bmrAmjad * elderlyWeight + (1.0 - elderlyWeight) * bmrMifflin
        val bmrFinal = bmrBlend.roundToInt().coerceIn(600, 4000)

        val bmi = clamp(weightKg / hm2, 4.0, 185.5)
        val sbw = clamp((if (male) k.standardBmiMale else k.standardBmiFemale) * hm2, 16.0, 105.0)

        val targetBf = if (male) k.targetBodyFatMale else k.targetBodyFatFemale
        val targetMassRaw =
            (if (male) k.targetFfmiMale else k.targetFfmiFemale) *
            (1.0 - (1.0 - k.muscleAging.factor(age, k.targetFfmiReferenceAge, male)) *
                k.muscleAging.muscleFractionOfFfm) * hm2
        // The target fat is the target lean mass grossed up to the target body fat, minus that
        // lean mass. For 55 kg at 15% this is 9.7 kg, so a current 15 kg of fat gives -5.3.
        val deltaFatKg = clamp(targetMassRaw / (1.0 - targetBf / 100.0) - targetMassRaw - fatKg, -65.0, 45.0)

        val diffFfmi = targetMassRaw - leanKg
        val asmi = asmKg / hm2
        val sbmiThreshold = if (male) k.muscleReductionAsmiMale else k.muscleReductionAsmiFemale
        val allowReduction = k.allowMuscleReduction && asmi >= sbmiThreshold
        // A negative muscle change is dropped unless reduction is enabled and ASMI is at or above
        // the threshold.
        var deltaMuscleKg = if (diffFfmi < 0.0 && !allowReduction) 0.0 else diffFfmi
        deltaMuscleKg = clamp(deltaMuscleKg, -77.0, 77.0)
        val totalAdjustment = clamp(deltaFatKg + deltaMuscleKg, -100.0, 100.0)

        val hasWaistNeck = waistCm != null && neckCm != null
        // If waist or neck is missing, the BMI/body-fat model is used, so the non-null assertions
        // below only run when both values are present.
        val vfaMethod = if (k.visceralFatMethod == VisceralFatMethod.ANTHROPOMETRIC &&
            !hasWaistNeck
        ) {
            VisceralFatMethod.BMI_BODYFAT
        } else {
            k.visceralFatMethod
        }
        val vfaRaw = when (vfaMethod) {
            VisceralFatMethod.ANTHROPOMETRIC -> {
                val vfe = k.visceralFatEquation
                if (male) {
                    vfe.ageMale * age +
                        vfe.waistMale * waistCm!! +
                        vfe.neckMale * neckCm!! +
                        vfe.interceptMale
                } else {
                    vfe.ageFemale * age +
                        vfe.waistFemale * waistCm!! +
                        vfe.neckFemale * neckCm!! +
                        vfe.interceptFemale
                }
            }
            VisceralFatMethod.FAT_MASS -> {
                val cm = k.visceralFatModel
                val coefficient = if (male) cm.coefMale else cm.coefFemale
                // The age effect never falls below half.
                val ageEffect = (1.0 + cm.ageSlope * (age - cm.referenceAge)).coerceAtLeast(0.5)
                fatKg * coefficient * ageEffect
            }
            VisceralFatMethod.BMI_BODYFAT -> {
                val bb = k.visceralFatBmiBfModel
                val aBmi = if (male) bb.anchorBmiMale else bb.anchorBmiFemale
                val aBf = if (male) bb.anchorBodyFatMale else bb.anchorBodyFatFemale
                bb.anchorVfa +
                    bb.bmiSlope * (bmi - aBmi) +
                    bb.bodyFatSlope * (bfPct - aBf) +
                    bb.ageSlope * (age - bb.anchorAge)
            }
        }
        val vfaCorrected = round1(clamp(vfaRaw, 1.0, 400.0))
        val bodyScoreDetail = if (k.bodyScoreMethod == BodyScoreMethod.DOMAIN_CN) {
            bodyScore(
                male = male,
                age = age,
                bmi = bmi,
                fatRate = bfPct,
                asmi = asmi,
                vfaCorrected = vfaCorrected,
                k = k,
            )
        } else {
            null
        }
        // The raw score is rescaled onto the range from the output floor to 100.
        val sbc = bodyScoreDetail?.let {
            // With a floor of 40, a raw total of 50 becomes 40 + 60 * 0.5 = 70.
            val floor = k.bodyScoreModel.outputFloor
            (floor + (100.0 - floor) * it.rawTotal / 100.0).roundToInt().coerceIn(floor, 100)
        } ?: LegacyV235.compute(sex, age, heightCm, weightHg, impedanceOhm).sbc
        // For example, 125.0 becomes 12.5, kept within 1–59.
        val vfaCorrectedTenth = clamp(vfaCorrected / 10.0, 1.0, 59.0)
        val smmRate = smmKg / weightKg * 100.0
        val vfa = vfaCorrectedTenth
        val ffmi = leanKg / hm2
        val smmi = smmKg / hm2

        val ageBodyFat = bodyCompositionAge(
            sex = sex,
            age = age,
            bfPct = round1(bfPct),
            smmi = round1(smmi),
            low = k.bodyFatCutoffs.low(
                male = male,
                age = age,
                transitionHalfYears = k.bodyFatCutoffTransitionHalfYears,
            ),
            high = k.bodyFatCutoffs.high(
                male = male,
                age = age,
                transitionHalfYears = k.bodyFatCutoffTransitionHalfYears,
            ),
            ref = ref,
        )

        // fatFreeMass carries muscle mass, standardBodyType the visceral value in tenths, and
        // chestControl the muscle change.
        return TorreViaData(
            bfr = round1(bfPct),
            fatFreeMass = round1(muscleKg),
            boneMass = round1(boneWetKg),
            tbwRate = round1(tbwPct),
            bulkProtein = round1(proteinRate),
            smmKg = round1(smmKg),
            muscleRate = round1(muscleRate),
            smmRate = round1(smmRate),
            standardBodyType = round1(vfa),
            bmi = round1(bmi),
            standardWeight = round1(sbw),
            chestControl = round1(deltaMuscleKg),
            weightControl = round1(totalAdjustment),
            fatControl = round1(deltaFatKg),
            bmr = bmrFinal,
            biologicalAge = ageBodyFat,
            bodyScore = sbc,
            leanMassKg = round1(leanKg),
            fatMassKg = round1(fatKg),
            tbwKg = round1(tbwKg),
            boneMineralKg = round1(boneMineralKg),
            proteinKg = round1(proteinKg),
            ffmi = round1(ffmi),
            smmi = round1(smmi),
            vfaCell = vfaCorrected,
            asmKg = round1(asmKg),
            asmi = round1(asmi),
            bmrMifflin = bmrMifflin,
            impedanceOhm = round1(rOhm),
            impedanceEstimated = impedanceEstimated,
            bodyScoreDetail = bodyScoreDetail,
            populationCode = k.populationName,
        )
    }

    /**
     * A NaN input is returned unchanged.
     */
    private fun clamp(x: Double, lo: Double, hi: Double): Double =
        if (x < lo) lo else if (x > hi) hi else x

    // Decodes the raw impedance value reported by the scale, which depends on the weight.
    @JvmStatic
    fun decryptImpedance(impedance: Int, weight: Int): Int =
        ((impedance - 1000.0 - weight * 0.4) / 0.6).toInt()

}
