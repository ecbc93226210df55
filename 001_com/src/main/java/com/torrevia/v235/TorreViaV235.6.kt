package com.torrevia.v235

object TorreViaV235 {

    // ==========================================================
    // CONSTANTES
    // ==========================================================
    const val MALE       = 0
    const val FEMALE     = 1
    /**
     * Mode values share the Int range with sex values (ACCURACY and MALE are both 0), so the
     * compiler cannot catch one passed in place of the other.
     */
    const val ACCURACY   = 0
    const val FAST       = 5

    // Valores por defecto de TorreViaInput.
    @JvmField val DEFAULT_SEX            = MALE
    @JvmField val DEFAULT_AGE            = 30
    @JvmField val DEFAULT_HEIGHT         = 170
    @JvmField val DEFAULT_WEIGHT         = 65000
    @JvmField val DEFAULT_IMPEDANCE      = 400
    @JvmField val DEFAULT_VKEY_CODE      = 12

    // ==========================================================
    // CLASES DE DATOS
    // ==========================================================

    data class TorreViaData(
        // Composición corporal
        val bfp:        Double,   // Grasa corporal %
        val slm:        Double,   // Masa muscular esquelética kg
        val bmc:        Double,   // Minerales óseos kg
        val bwp:        Double,   // Agua corporal %
        val pp:         Double,   // Proteínas %
        val smm:        Double,   // Músculo esquelético kg
        val slmPercent: Double,   // Masa muscular %
        val smmPercent: Double,   // Músculo esquelético %
        val vfr:        Double,   // Grasa visceral (índice)
        val bmi:        Double,   // IMC
        val sbw:        Double,   // Peso estándar corporal kg
        val mc:         Double,   // Variación de masa corporal kg
        val wc:         Double,   // Variación de agua corporal kg
        val fc:         Double,   // Variación de grasa corporal kg
        val bmr:        Int,      // Tasa metabólica basal kcal
        val ma:         Int,      // Edad metabólica
        val sbc:        Int,      // Clasificación de cuerpo estándar
        val ffm:        Double,   // Masa libre de grasa (kg)
        val fatMass:    Double,   // Masa de grasa (kg)
        val tbw:        Double,   // Agua corporal total (kg)
        val boneMineral:Double,   // Minerales óseos (kg)
        val protein:    Double,   // Proteínas (kg)
        val ffmi:       Double,   // FFMI (kg/m²)
        val smi:        Double,   // SMI (kg/m²)
        val vfa:        Double,   // Área grasa visceral (cm²)
        val asm:        Double,   // Masa músculo esquelético apendicular (kg)
        val asmi:       Double,   // ASMI (kg/m²)
        val bmrMifflin: Int,      // BMR alternativa Mifflin-St Jeor (kcal)
        // Diagnóstico de bioimpedancia
        val resistanceOhm:      Double,   // R: resistencia eléctrica (Ω)
        val impedanceEstimated: Boolean,  // true si la impedancia fue estimada
        val scoreDetail: BodyScoreDetail?,
        val population: String
    )

    /**
     * All fields default, so TorreViaInput() describes a 30-year-old MALE, height 170, weight 65000,
     * impedance 400, ACCURACY mode. Values are plain Ints with no range check here, so zero or
     * negative inputs pass through unchanged.
     */
    data class TorreViaInput(
        val sex:       Int   = DEFAULT_SEX,
        val age:       Int   = DEFAULT_AGE,
        val height:    Int   = DEFAULT_HEIGHT,
        val weight:    Int   = DEFAULT_WEIGHT,
        val impedance: Int   = DEFAULT_IMPEDANCE,
        val mode:      Int   = ACCURACY,
        val vkeyCode:  Int   = DEFAULT_VKEY_CODE
    )

}
