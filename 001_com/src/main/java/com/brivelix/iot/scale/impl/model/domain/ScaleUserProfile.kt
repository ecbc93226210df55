/*
 * Holds a scale user's sex, birth date and height; memberId may be null, and birth month and day
 * default to 1.
 */
package com.brivelix.iot.scale.impl.model.domain

data class ScaleUserProfile(
    val memberId: Long? = null,
    val genderMale: Boolean,
    val birthYear: Int,
    val birthMonth: Int = 1,
    val birthDay: Int = 1,
    val heightCm: Int,
    val referenceWeightKg: Int = 79,
)
