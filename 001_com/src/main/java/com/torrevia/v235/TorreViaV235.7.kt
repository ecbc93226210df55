package com.torrevia.v235

/**
 * Coefficients reads ESTIMATE_IMPEDANCE_TRIGGER and AGE_INJECTION_CAP as its default argument
 * values, so both are set before any default-constructed Coefficients exists.
 */
object TorreViaV235 {

    /** 默认的阻抗法开关，供 [Coefficients.estimateImpedanceTrigger] 使用。 */
    @JvmField
    val ESTIMATE_IMPEDANCE_TRIGGER: Int
    /** 默认的年龄注入上限，供 [Coefficients.estimateAgeCap] 使用。 */
    @JvmField
    val AGE_INJECTION_CAP: Int

    object AsmEquations {
        @JvmField
        val YOSHIDA_2014 = AsmEquation(-0.019, 0.197, 0.179, 0.0, 0.881, 0.211, 0.17, 0.0, name = "Yoshida2014")
        /**
         * Unlike the other two equations, all ten arguments are passed by position, so the ninth
         * and tenth values here override their defaults.
         */
        @JvmField
        val KIM = AsmEquation(8.617, 0.104, 0.055, 0.05, 5.663, 0.104, 0.055, 0.05, 1.5, 1.0, "Kim+水平标定")
        @JvmField
        val RANGEL_PENICHE = AsmEquation(2.65424, 0.2394, 0.065, 0.0, -0.05376, 0.2394, 0.065, 0.0, name = "RangelPeniche")
    }

    data class TorreViaResult(
        val result: Int,
        val message: String,
        val data: TorreViaData?
    ) {
        /**
         * Success needs both a zero result code and non-null data, so a zero code with null data
         * still counts as failure.
         */
        val isSuccess: Boolean get() = result == 0 && data != null
    }

    /**
     * Array fields make the generated equals and hashCode compare those arrays by reference, so
     * two instances with equal table contents are not equal. The impedance trigger is nullable,
     * but its default comes from ESTIMATE_IMPEDANCE_TRIGGER.
     */
    data class Coefficients(
        val ffmMale: DoubleArray = doubleArrayOf(-10.68, 0.65, 0.26, 0.02),
        val ffmFemale: DoubleArray = doubleArrayOf(-9.53, 0.69, 0.17, 0.02),
        val tbwMale: DoubleArray = doubleArrayOf(1.20, 0.45, 0.18),
        val tbwFemale: DoubleArray = doubleArrayOf(3.75, 0.45, 0.11),
        val calibrationMale: Array<BodyFatCalibration> = defaultCalibrationTable(),
        val calibrationFemale: Array<BodyFatCalibration> = defaultFemaleCalibrationTable(),
        val boneMineralFractionOfFfm: Double = 0.0583,
        val boneWetWeightMultiplier: Double = 2.5,
        val totalMineralFractionOfFfm: Double = 0.0733,
        val proteinMineralFractionOfFfm: Double = 0.0733,
        val tbwFromHydration: Boolean = true,
        val ffmHydrationYoung: Double = 0.732,
        val ffmHydrationElderly: Double = 0.745,
        val hydrationYoungAge: Int = 40,
        val hydrationElderlyAge: Int = 80,
        val hydrationMin: Double = 0.670,
        val hydrationMax: Double = 0.790,
        val standardBmiMale: Double = 21.2,
        val standardBmiFemale: Double = 21.2,
        val targetBodyFatMale: Double = 20.0,
        val targetBodyFatFemale: Double = 25.0,
        val targetFfmiMale: Double = 18.9,
        val targetFfmiFemale: Double = 15.4,
        val targetFfmiReferenceAge: Int = 30,
        val bodyFatCutoffs: BodyFatCutoffs = BodyFatCutoffs(),
        val underweightBmi: Double = 18.5,
        val overweightBmi: Double = 24.0,
        val obeseBmi: Double = 28.0,
        // 老年人 BMI 参考线
        val elderlyLowBmi: Double = 21.0,
        val elderlyHighBmi: Double = 26.0,
        val elderlyObeseBmi: Double = 28.0,
        // 老年营养不良 BMI 过滤线
        val elderlyMalnutritionBmi: Double = 19.0,
        val smmFromAsm: SkeletalMuscleFromAsm = SkeletalMuscleFromAsm(),
        val asmFractionOfFfmMale: ClosedFloatingPointRange<Double> = 0.34..0.56,
        val asmFractionOfFfmFemale: ClosedFloatingPointRange<Double> = 0.30..0.52,
        val smmFractionOfFfmMale: ClosedFloatingPointRange<Double> = 0.39..0.66,
        val smmFractionOfFfmFemale: ClosedFloatingPointRange<Double> = 0.35..0.62,
        val muscleAging: MuscleAgingModel = MuscleAgingModel(),
        val visceralFatMethod: VisceralFatMethod = VisceralFatMethod.BMI_BODYFAT,
        val visceralFatBmiBfModel: VisceralFatBmiBfModel = VisceralFatBmiBfModel(),
        val visceralFatModel: VisceralFatModel = VisceralFatModel(),
        val visceralFatEquation: VisceralFatEquation = VisceralFatEquation(),
        val asmEquation: AsmEquation = AsmEquations.KIM,
        // 低肌肉指数阈值：男性 7.0、女性 5.7。
        val lowMuscleIndexMale: Double = 7.0,
        val lowMuscleIndexFemale: Double = 5.7,
        val allowMuscleReduction: Boolean = false,
        // 减肌参考 ASMI 阈值：男 >11、女 >9。
        val muscleReductionAsmiMale: Double = 11.0,
        val muscleReductionAsmiFemale: Double = 9.0,
        // 中心型肥胖腰围参考：男 90、女 85。
        val centralObesityWaistMale: Double = 90.0,
        val centralObesityWaistFemale: Double = 85.0,
        val bodyScoreMethod: BodyScoreMethod = BodyScoreMethod.DOMAIN_CN,
        val bodyScoreModel: BodyScoreModel = BodyScoreModel(),
        val estimateImpedanceTrigger: Int? = ESTIMATE_IMPEDANCE_TRIGGER,
        val estimateAgeCap: Int = AGE_INJECTION_CAP,
        val resistanceReference: ResistanceReference = ResistanceReference(),
        val populationName: String = "CHINESE_MIDDLE_AGED_ELDERLY",
        // 参数在年龄边界处的过渡半宽（年）。
        val elderlyTransitionHalfYears: Double = 3.0,
        val bodyFatCutoffTransitionHalfYears: Double = 3.0,
        val calibrationTransitionHalfYears: Double = 3.0
    )

    enum class BodyScoreMethod { DOMAIN_CN, LEGACY_V235 }
    enum class VisceralFatMethod { BMI_BODYFAT, FAT_MASS, ANTHROPOMETRIC }
}
