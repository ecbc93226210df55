package com.torrevia.v235

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Body composition through the entry the scale code calls (ScaleBodyCompositionCalculator). */
class TorreViaV235Test {

    private fun measure(sex: Int = 1, age: Int = 30, impedance: Int = 5000) = TorreViaV235.calculate(
        sex = sex, age = age, height = 170, weight = 700, impedance = impedance, mode = 0, vkeyCode = 0x7E2,
    )

    @Test
    fun maleMeasurementFollowsTheModel() {
        val r = measure()
        assertTrue(r.isSuccess)
        val d = r.data!!
        // Impedance 5000 at 70.0 kg decodes to (5000 - 1000 - 280) / 0.6 = 6200 tenths of an ohm.
        assertEquals(620.0, d.resistanceOhm, 0.0)
        assertFalse(d.impedanceEstimated)
        assertEquals(24.2, d.bmi, 0.0) // 70 / 1.7²
        // Mifflin: 700 + 1062.5 - 150 + 5 = 1617.5; under 55 the BMR is the Mifflin value.
        assertEquals(1618, d.bmrMifflin)
        assertEquals(1618, d.bmr)
        // FFM = -10.68 + 0.65 * 170²/620 + 0.26 * 70 + 0.02 * 620 = 50.22, aged by (1 + 0.43 * (1/0.785 - 1)):
        // 56.13 kg, so 19.8 % fat, corrected by -4.82 + 0.387 * 19.8 = +2.85 to 22.7 %.
        assertEquals(22.7, d.bfp, 0.0)
        assertEquals(70.0 * d.bfp / 100.0, d.fatMass, 0.06)
        assertEquals(70.0, d.fatMass + d.ffm, 0.11)
        // Standard weight is BMI 21.2 at 1.7 m.
        assertEquals(61.3, d.sbw, 0.0)
        assertTrue(d.sbc in 45..100)
    }

    @Test
    fun impedanceTriggerEstimatesFromHeightAndWeight() {
        val d = measure(impedance = TorreViaV235.ESTIMATE_IMPEDANCE_TRIGGER).data!!
        assertTrue(d.impedanceEstimated)
        // Male table row for age 40 and under: BMI 24.22 lies between 492 Ω (24) and 462 Ω (26): 488.7 Ω,
        // encoded round(6 * 488.7 + 1000 + 280) = 4212, decoded (4212 - 1280) / 0.6 = 4886 -> 488.6 Ω.
        assertEquals(488.6, d.resistanceOhm, 0.0)
    }

    @Test
    fun outOfRangeInputsAreRejectedInOrder() {
        val age = measure(age = 17)
        assertEquals(TorreViaV235.ERR_AGE, age.result)
        assertEquals("invalid age, expect 18..99", age.message)
        assertNull(age.data)
        assertEquals(TorreViaV235.ERR_IMPEDANCE, measure(impedance = 1999).result)
        // Sex is checked before age.
        assertEquals(TorreViaV235.ERR_SEX, measure(sex = 2, age = 17).result)
    }
}
