/*
 * Stores a scale user's profile in a named local store space, reading each field with a fallback
 * and clamping numeric fields into fixed ranges on both read and save. Age is never stored. getAge
 * derives it from the saved birth date, and setAge turns an age back into a birth year with month
 * and day reset to 1, keeping every other field.
 */
package com.brivelix.iot.scale.impl.data.local

import com.brivelix.common.storage.LocalStore
import com.brivelix.common.storage.LocalStoreSpace
import com.brivelix.iot.scale.impl.model.domain.ScaleUserProfile
import java.util.Calendar

/**
 * 体重秤本地用户画像（会员 ID、性别、出生日期、身高、参考体重）存储。
 */
object ScaleUserProfileLocalStore {
    private const val SPACE_NAME = "iot.scale.profile"

    private const val KEY_MEMBER_ID = "member_id"
    private const val KEY_GENDER_MALE = "gender_male"
    private const val KEY_BIRTH_YEAR = "birth_year"
    private const val KEY_BIRTH_MONTH = "birth_month"
    private const val KEY_BIRTH_DAY = "birth_day"
    private const val KEY_HEIGHT_CM = "height_cm"
    private const val KEY_REFERENCE_WEIGHT_KG = "reference_weight_kg"

    private const val DEFAULT_BIRTH_YEAR = 1966
    private const val DEFAULT_HEIGHT_CM = 165
    private const val DEFAULT_REFERENCE_WEIGHT_KG = 79
    private const val DEFAULT_GENDER_MALE = false

    /**
     * The space is looked up on every access rather than kept in a field.
     */
    private val store: LocalStoreSpace get() = LocalStore.space(SPACE_NAME)

    fun defaultProfile(): ScaleUserProfile = ScaleUserProfile(
        memberId = null,
        genderMale = DEFAULT_GENDER_MALE,
        birthYear = DEFAULT_BIRTH_YEAR,
        heightCm = DEFAULT_HEIGHT_CM,
        referenceWeightKg = DEFAULT_REFERENCE_WEIGHT_KG,
    )

    /**
     * memberId has no fallback, while a missing birth month or day reads as 1; a stored height of
     * 300, for example, reads back as 250.
     */
    suspend fun read(): ScaleUserProfile = ScaleUserProfile(
        memberId = store.readLong(KEY_MEMBER_ID),
        genderMale = store.readBoolean(KEY_GENDER_MALE, DEFAULT_GENDER_MALE),
        birthYear = store.readInt(KEY_BIRTH_YEAR, DEFAULT_BIRTH_YEAR),
        birthMonth = store.readInt(KEY_BIRTH_MONTH, 1).coerceIn(1, 12),
        birthDay = store.readInt(KEY_BIRTH_DAY, 1).coerceIn(1, 31),
        heightCm = store.readInt(KEY_HEIGHT_CM, DEFAULT_HEIGHT_CM).coerceIn(100, 250),
        referenceWeightKg = store.readInt(KEY_REFERENCE_WEIGHT_KG, DEFAULT_REFERENCE_WEIGHT_KG).coerceIn(40, 150),
    )

    /**
     * The same ranges as read are applied before writing, but birthYear is written without
     * clamping.
     */
    suspend fun save(profile: ScaleUserProfile) {
        store
            .writeLong(KEY_MEMBER_ID, profile.memberId)
            .writeBoolean(KEY_GENDER_MALE, profile.genderMale)
            .writeInt(KEY_BIRTH_YEAR, profile.birthYear)
            .writeInt(KEY_BIRTH_MONTH, profile.birthMonth.coerceIn(1, 12))
            .writeInt(KEY_BIRTH_DAY, profile.birthDay.coerceIn(1, 31))
            .writeInt(KEY_HEIGHT_CM, profile.heightCm.coerceIn(100, 250))
            .writeInt(KEY_REFERENCE_WEIGHT_KG, profile.referenceWeightKg.coerceIn(40, 150))
    }

    /**
     * The result is held to 1..100, so a future birth year, which gives a negative age, reads as
     * 1.
     */
    suspend fun getAge(): Int {
        val profile = read()
        return computeAge(profile.birthYear, profile.birthMonth, profile.birthDay).coerceIn(1, 100)
    }

    suspend fun setAge(age: Int) {
        val now = Calendar.getInstance()
        // An input of 5 becomes 10. Because the birth date becomes January 1, whose birthday has
        // already come this year, getAge afterwards returns the same clamped age.
        now.add(Calendar.YEAR, -age.coerceIn(10, 100))
        val current = read()
        save(
            current.copy(
                birthYear = now.get(Calendar.YEAR),
                birthMonth = 1,
                birthDay = 1,
            ),
        )
    }

    suspend fun clear() {
        store
            .writeLong(KEY_MEMBER_ID, null)
            .writeBoolean(KEY_GENDER_MALE, null)
            .writeInt(KEY_BIRTH_YEAR, null)
            .writeInt(KEY_BIRTH_MONTH, null)
            .writeInt(KEY_BIRTH_DAY, null)
            .writeInt(KEY_HEIGHT_CM, null)
            .writeInt(KEY_REFERENCE_WEIGHT_KG, null)
    }

    /**
     * Calendar.MONTH counts from zero, hence the +1. For a birthday on month 6 day 15 checked on
     * month 6 day 10, one year is subtracted.
     */
    private fun computeAge(year: Int, month: Int, day: Int): Int {
        val today = Calendar.getInstance()
        var age = today.get(Calendar.YEAR) - year
        val currentMonth = today.get(Calendar.MONTH) + 1
        val currentDay = today.get(Calendar.DAY_OF_MONTH)
        // 今年生日未到则减一岁
        if (currentMonth < month || (currentMonth == month && currentDay < day)) age -= 1
        return age
    }
}
