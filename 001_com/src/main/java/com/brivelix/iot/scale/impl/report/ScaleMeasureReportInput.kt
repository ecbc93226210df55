/*
 * Carries one scale measurement (the person's sex, age, height and weight plus the optional
 * body-composition results) across Android process or component boundaries as a Parcelable.
 * writeToParcel flattens the fields strictly in declaration order, and CREATOR.createFromParcel
 * rebuilds an instance by reading them back in exactly that order, so the two methods form one
 * wire format and must always be edited together. Nullable numbers travel as an int presence flag
 * followed by the value only when it is present, while strings rely on Parcel's own null handling.
 * Only the first four constructor fields are required; every other field has a default, so callers
 * can leave any result they lack unset.
 */
package com.brivelix.iot.scale.impl.report

import android.os.Parcel
import android.os.Parcelable

/**
 * Being a data class, equals, hashCode, toString and copy cover all constructor fields. Any field
 * added here also needs a matching write in writeToParcel and a matching read in createFromParcel
 * at the same position, or every later field will be decoded from the wrong bytes.
 */
data class ScaleMeasureReportInput(
    val genderMale: Boolean,
    val age: Int,
    val heightCm: Int,
    val weightKg: Double,
    val bodyFatPercent: Double?,
    val bmi: Double?,
    val healthScore: Double?,
    val muscleKg: Double?,
    val bodyWaterPercent: Double?,
    val visceralFatLevel: Double?,
    val bmr: Int?,
    val bodyAge: Int?,
    val boneKg: Double? = null,
    val proteinKg: Double? = null,
    val proteinPercent: Double? = null,
    val skeletalMuscleKg: Double? = null,
    val slmPercent: Double? = null,
    val smmPercent: Double? = null,
    val standardWeightKg: Double? = null,
    val muscleControlKg: Double? = null,
    val weightControlKg: Double? = null,
    val fatControlKg: Double? = null,
    val fatMassKg: Double? = null,
    val totalBodyWaterKg: Double? = null,
    val boneMineralKg: Double? = null,
    val proteinKgFromAlgorithm: Double? = null,
    val ffmi: Double? = null,
    val smi: Double? = null,
    val visceralFatArea: Double? = null,
    val asmKg: Double? = null,
    val asmi: Double? = null,
    val bmrMifflin: Int? = null,
    val resistanceOhm: Double? = null,
    val impedanceEstimated: Boolean = false,
    val algorithmVersion: String? = null,
    /** 算法人群标签 */
    val population: String? = null,
    val messageId: String? = null,
    val measurementId: Long? = null,
    val impedanceRaw: Int = 0,
    val measureTime: String? = null,
    val deviceId: String? = null
) : Parcelable {
    /**
     * Zero means no field holds a file descriptor, which fits a class whose fields are only
     * primitives, boxed numbers and strings.
     */
    override fun describeContents(): Int = 0

    /**
     * The flags argument is not consulted. The sequence below is the format contract: the first
     * four values are always written, then one flagged slot per nullable number in declaration
     * order, with the non-null flag, strings and the raw impedance placed among them as declared.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Booleans are stored as ints. The reader turns any nonzero value back into true, so the
        // 1/0 written here round-trips exactly.
        dest.writeInt(if (genderMale) 1 else 0)
        dest.writeInt(age)
        dest.writeInt(heightCm)
        dest.writeDouble(weightKg)
        // Presence-flag pattern used for each nullable number. For example, bodyFatPercent = 22.5
        // writes int 1 and then double 22.5, while null writes only int 0 and no double. The
        // reader checks the flag before deciding whether to read a value, so dropping either part
        // here shifts every later read.
        when (val x = bodyFatPercent) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = bmi) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = healthScore) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = muscleKg) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = bodyWaterPercent) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = visceralFatLevel) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        // bmr is an Int, so its value goes through writeInt, and the reader must use readInt for
        // it. Using readDouble there would consume a different number of bytes and misalign
        // everything after it.
        when (val x = bmr) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(x)
            }
        }
        // bodyAge follows the same Int variant of the flag pattern as bmr.
        when (val x = bodyAge) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(x)
            }
        }
        // The optional fields that have constructor defaults start here. They are still written
        // even when null, so every parcel has the same slot sequence no matter which results were
        // filled in.
        when (val x = boneKg) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = proteinKg) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = proteinPercent) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = skeletalMuscleKg) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = slmPercent) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = smmPercent) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = standardWeightKg) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = muscleControlKg) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = weightControlKg) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = fatControlKg) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = fatMassKg) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = totalBodyWaterKg) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = boneMineralKg) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        // proteinKgFromAlgorithm is a separate slot from proteinKg, and each is written and read
        // independently at its own position.
        when (val x = proteinKgFromAlgorithm) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = ffmi) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = smi) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = visceralFatArea) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = asmKg) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        when (val x = asmi) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        // bmrMifflin is the other Int slot among the doubles and uses writeInt and readInt, like
        // bmr.
        when (val x = bmrMifflin) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(x)
            }
        }
        when (val x = resistanceOhm) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(x)
            }
        }
        // impedanceEstimated is non-nullable with a default of false, so it gets a plain 1/0 int
        // with no presence flag.
        dest.writeInt(if (impedanceEstimated) 1 else 0)
        // These strings are written directly without a flag. Parcel.writeString encodes null
        // itself, and readString returns null for it, so null values survive the round trip.
        dest.writeString(algorithmVersion)
        dest.writeString(population)
        dest.writeString(messageId)
        // measurementId uses the flag pattern with a long payload, so the reader must pair it with
        // readLong.
        when (val x = measurementId) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeLong(x)
            }
        }
        // impedanceRaw is a plain int with no flag. A default of 0 and an explicit 0 therefore
        // arrive identically on the other side.
        dest.writeInt(impedanceRaw)
        // These are the last two slots. The reader consumes them last, and nothing follows them in
        // the parcel.
        dest.writeString(measureTime)
        dest.writeString(deviceId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScaleMeasureReportInput> {
            // Rebuilds the instance from the parcel by reading the slots in the same order
            // writeToParcel wrote them.
            override fun createFromParcel(parcel: Parcel): ScaleMeasureReportInput {
                // Kotlin evaluates named arguments in the order they appear at the call site, not
                // in parameter order. This argument list therefore defines the read sequence and
                // must stay aligned line by line with the writes. Each flagged slot reads its int
                // first and reads the value only when the flag is nonzero; otherwise it yields
                // null. Reading a value unconditionally would consume bytes that belong to the
                // next field.
                return ScaleMeasureReportInput(
                    genderMale = parcel.readInt() != 0,
                    age = parcel.readInt(),
                    heightCm = parcel.readInt(),
                    weightKg = parcel.readDouble(),
                    bodyFatPercent = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    bmi = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    healthScore = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    muscleKg = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    bodyWaterPercent = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    visceralFatLevel = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    bmr = if (parcel.readInt() != 0) parcel.readInt() else null,
                    bodyAge = if (parcel.readInt() != 0) parcel.readInt() else null,
                    boneKg = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    proteinKg = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    proteinPercent = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    skeletalMuscleKg = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    slmPercent = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    smmPercent = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    standardWeightKg = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    muscleControlKg = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    weightControlKg = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    fatControlKg = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    fatMassKg = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    totalBodyWaterKg = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    boneMineralKg = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    proteinKgFromAlgorithm = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    ffmi = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    smi = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    visceralFatArea = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    asmKg = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    asmi = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    bmrMifflin = if (parcel.readInt() != 0) parcel.readInt() else null,
                    resistanceOhm = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    impedanceEstimated = parcel.readInt() != 0,
                    algorithmVersion = parcel.readString(),
                    population = parcel.readString(),
                    messageId = parcel.readString(),
                    measurementId = if (parcel.readInt() != 0) parcel.readLong() else null,
                    impedanceRaw = parcel.readInt(),
                    measureTime = parcel.readString(),
                    deviceId = parcel.readString()
                )
            }

            // Returns an array of the requested size with every element null, typed as
            // ScaleMeasureReportInput? as the framework expects for typed array creation.
            override fun newArray(size: Int): Array<ScaleMeasureReportInput?> = arrayOfNulls(size)
        }
    }
}
