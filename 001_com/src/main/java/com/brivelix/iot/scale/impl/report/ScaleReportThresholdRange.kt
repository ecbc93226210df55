/*
 * Holds one labeled threshold band with an optional inclusive lower bound and an optional
 * exclusive upper bound, and carries it across Android Parcels. writeToParcel and CREATOR must
 * keep the same field order, with an int presence flag before each optional double.
 */
package com.brivelix.iot.scale.impl.report

import android.os.Parcel
import android.os.Parcelable

data class ScaleReportThresholdRange(
    val label: ScaleReportLabel,
    val minInclusive: Double?,
    val maxExclusive: Double?,
    val sourceLabel: String? = null,
) : Parcelable {
    /**
     * A null bound is open. For example, min 18.5 and max 24 contains 18.5 and 23.9 but not 24.
     */
    fun contains(value: Double): Boolean {
        val afterMin = minInclusive?.let { !(value < it) } ?: true
        val beforeMax = maxExclusive?.let { !(value >= it) } ?: true
        return afterMin && beforeMax
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The label is read back with valueOf, so the stored name must match an existing
        // ScaleReportLabel constant.
        dest.writeString(label.name)
        dest.writeInt(if (minInclusive == null) 0 else 1)
        if (minInclusive != null) dest.writeDouble(minInclusive)
        dest.writeInt(if (maxExclusive == null) 0 else 1)
        if (maxExclusive != null) dest.writeDouble(maxExclusive)
        dest.writeString(sourceLabel)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScaleReportThresholdRange> {
            override fun createFromParcel(parcel: Parcel): ScaleReportThresholdRange {
                return ScaleReportThresholdRange(
                    label = ScaleReportLabel.valueOf(parcel.readString()!!),
                    minInclusive = if (parcel.readInt() == 0) null else parcel.readDouble(),
                    maxExclusive = if (parcel.readInt() == 0) null else parcel.readDouble(),
                    sourceLabel = parcel.readString(),
                )
            }

            override fun newArray(size: Int): Array<ScaleReportThresholdRange?> = arrayOfNulls(size)
        }
    }
}
