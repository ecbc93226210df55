/*
 * Feeds a list of scale measurement records into a RecyclerView, keeping its own list that
 * submitList replaces wholesale. Each row shows a summary built from weight and optional body fat,
 * the measurement time, a divider that is hidden on the last row, and a click that hands the
 * record back through the constructor callback.
 */
package com.brivelix.iot.scale.impl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.brivelix.iot.scale.impl.databinding.IotScaleItemMeasureHistoryRecordBinding
import com.brivelix.iot.scale.impl.model.domain.ScaleMeasurementRecord

import java.util.ArrayList
import java.util.Locale

class ScaleMeasureHistoryAdapter(
    private val onRecordClicked: (ScaleMeasurementRecord) -> Unit,
) : RecyclerView.Adapter<ScaleMeasureHistoryAdapter.ViewHolder>() {

    private val records = ArrayList<ScaleMeasurementRecord>()

    /**
     * Copies the items into the adapter's own list and redraws every row, without diffing or item
     * animations.
     */
    fun submitList(items: List<ScaleMeasurementRecord>) {
        records.clear()
        records.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = IotScaleItemMeasureHistoryRecordBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The last-row flag is worked out at bind time; the full-set notify makes the previous
        // last row rebind when the list changes.
        holder.bind(records[position], position == records.lastIndex)
    }

    override fun getItemCount(): Int = records.size

    inner class ViewHolder(
        private val binding: IotScaleItemMeasureHistoryRecordBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(record: ScaleMeasurementRecord, isLast: Boolean) {
            binding.tvSummary.text = buildSummary(record)
            // A missing measurement time shows as blank text.
            binding.tvDate.text = record.measureTime.orEmpty()
            binding.viewDivider.alpha = if (isLast) 0f else 1f
            binding.root.setOnClickListener { onRecordClicked(record) }
        }
    }

    private fun buildSummary(record: ScaleMeasurementRecord): String {
        // Uses one decimal and the default locale's separator, for example 62.34 gives "62.3 kg"
        // and, in a comma locale, "62,3 kg".
        val weight = String.format(Locale.getDefault(), "%.1f kg", record.weightKg)
        // Without a body fat value the suffix is empty and only the weight is shown; the doubled
        // percent sign prints one literal "%".
        val fat = record.bodyFatPercent?.let {
            String.format(Locale.getDefault(), "  /  体脂率 %.1f%%", it)
        }.orEmpty()
        return "体重$weight$fat"
    }
}
