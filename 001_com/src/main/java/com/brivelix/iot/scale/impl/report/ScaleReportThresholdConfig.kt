/*
 * Holds threshold ranges grouped by metric backend key, built from backend items or read back from
 * a Parcel. fromBackendMap drops items whose metric or label is unknown and sorts each metric's
 * ranges by lower bound, the order the in-order lookup in ScaleReportLabelEvaluator.matchingRange
 * walks. writeToParcel and createFromParcel share one field order.
 */
package com.brivelix.iot.scale.impl.report

import android.os.Parcel
import android.os.Parcelable

/**
 * 报告分级阈值配置：标签顺序按列表顺序匹配，区间为 [min, max)。
 */
data class ScaleReportThresholdConfig(
    val rangesByMetric: Map<String, List<ScaleReportThresholdRange>>,
) : Parcelable {

    /**
     * Uses the same backend key fromBackendMap stores under; null when the metric has no ranges.
     */
    fun rangesFor(key: ScaleReportMetricKey): List<ScaleReportThresholdRange>? =
        rangesByMetric[key.backendKey]

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Layout is metric count, then per metric its key, range count and ranges;
        // createFromParcel reads in exactly this order, so both must change together.
        dest.writeInt(rangesByMetric.size)
        rangesByMetric.forEach { (key, ranges) ->
            dest.writeString(key)
            dest.writeInt(ranges.size)
            ranges.forEach { it.writeToParcel(dest, flags) }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScaleReportThresholdConfig> = object : Parcelable.Creator<ScaleReportThresholdConfig> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): ScaleReportThresholdConfig {
                val metricCount = parcel.readInt()
                val map = LinkedHashMap<String?, List<ScaleReportThresholdRange>>(metricCount)
                repeat(metricCount) {
                    // Keys are stored as read, a null key included.
                    val key = parcel.readString()
                    val rangeCount = parcel.readInt()
                    map[key] = List(rangeCount) {
                        ScaleReportThresholdRange.CREATOR.createFromParcel(parcel)
                    }
                }
                return ScaleReportThresholdConfig(map as Map<String, List<ScaleReportThresholdRange>>)
            }

            override fun newArray(size: Int): Array<ScaleReportThresholdConfig?> = arrayOfNulls(size)
        }

        /**
         * With an empty map, rangesFor returns null for every key.
         */
        fun empty(): ScaleReportThresholdConfig = ScaleReportThresholdConfig(emptyMap())

        fun fromBackendMap(items: List<BackendThresholdItem>): ScaleReportThresholdConfig {
            val grouped = linkedMapOf<String, MutableList<ScaleReportThresholdRange>>()
            items.forEach { item ->
                val metricKey = ScaleReportMetricKey.fromBackendKey(item.metricKey) ?: return@forEach
                // An unknown metric or label skips only that item instead of failing the whole
                // config.
                val label = ScaleReportLabel.fromBackendText(item.label) ?: return@forEach
                grouped.getOrPut(metricKey.backendKey) { mutableListOf() }.add(
                    ScaleReportThresholdRange(
                        label,
                        item.min,
                        item.max,
                        item.label,
                    ),
                )
            }
            // Ranges without a minimum sort first; sortedBy is stable, so equal minimums keep
            // backend order.
            val sorted = grouped.mapValues { (_, ranges) ->
                ranges.sortedBy { it.minInclusive ?: Double.NEGATIVE_INFINITY }
            }
            return ScaleReportThresholdConfig(sorted)
        }
    }
}
