/*
 * Shows a scale measurement report as a RecyclerView list made of an optional header view, the
 * visible report rows and an optional footer view. submitReportRows stores the full row list and
 * copies the currently visible subset into rows, and every adapter position is translated into
 * that subset by subtracting the header offset. A tap on the normal-section header flips
 * normalSectionExpanded, rebuilds rows through visibleRows and redraws the whole list. Each row
 * item binds either as a section header or as a metric card, and its card background and margins
 * depend on its neighbours in the visible list.
 */
package com.brivelix.iot.scale.impl.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.iot.scale.impl.R
import com.brivelix.iot.scale.impl.databinding.IotScaleItemMeasureReportMetricBinding
import com.brivelix.iot.scale.impl.report.ScaleMeasureReportRowUi
import com.brivelix.iot.scale.impl.report.ScaleReportLabel

internal class ScaleMeasureReportMetricAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Complete list from the last submit; rows below holds only the part currently shown and is
     * rebuilt from this on every toggle.
     */
    private var allRows: List<ScaleMeasureReportRowUi> = emptyList()
    private val rows = mutableListOf<ScaleMeasureReportRowUi>()
    private var headerViewFactory: ((ViewGroup) -> View)? = null
    private var footerViewFactory: ((ViewGroup) -> View)? = null
    /**
     * Starts expanded, and the value is kept across submits, so new data stays collapsed after the
     * user collapses it.
     */
    private var normalSectionExpanded = true

    override fun getItemViewType(position: Int): Int {
        // The header is checked first, so with a header, a footer and no rows (item count 2)
        // position 0 is the header and position 1 is the footer.
        if (position == 0 && headerViewFactory != null) return VIEW_TYPE_HEADER
        if (position == itemCount - 1 && footerViewFactory != null) return VIEW_TYPE_FOOTER
        return VIEW_TYPE_METRIC
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_HEADER) {
            // Falls back to an empty View if the factory has been cleared since the view type was
            // reported.
            return HeaderViewHolder(
                headerViewFactory?.invoke(parent) ?: View(parent.context)
            )
        }
        if (viewType == VIEW_TYPE_FOOTER) {
            // The footer reuses the plain holder class because neither extra view needs any
            // binding.
            return HeaderViewHolder(
                footerViewFactory?.invoke(parent) ?: View(parent.context)
            )
        }
        val binding = IotScaleItemMeasureReportMetricBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            // Header and footer holders fail the check above and are never bound; with a header,
            // position 3 maps to rows[2].
            val dataIndex = position - headerOffset()
            holder.bind(rows[dataIndex], dataIndex, rows, normalSectionExpanded) {
                toggleNormalSection()
            }
        }
    }

    /**
     * Each extra view adds one position, so three rows with a header and a footer give five items.
     */
    override fun getItemCount(): Int = rows.size + headerOffset() + footerOffset()

    fun setHeaderViewFactory(factory: ((ViewGroup) -> View)?) {
        headerViewFactory = factory
        // Adding or removing an extra view shifts every position, so the whole list is refreshed.
        notifyDataSetChanged()
    }

    fun setFooterViewFactory(factory: ((ViewGroup) -> View)?) {
        footerViewFactory = factory
        notifyDataSetChanged()
    }

    fun submitList(items: List<ScaleMeasureReportRowUi>) {
        submitReportRows(items)
    }

    /**
     * Applies the current expand state to the new data right away.
     */
    fun submitReportRows(items: List<ScaleMeasureReportRowUi>) {
        allRows = items
        rows.clear()
        rows += visibleRows()
        notifyDataSetChanged()
    }

    private fun headerOffset(): Int = if (headerViewFactory == null) 0 else 1

    private fun footerOffset(): Int = if (footerViewFactory == null) 0 else 1

    // When collapsed, rows following the normal-section header are hidden until the next section header.
    private fun visibleRows(): List<ScaleMeasureReportRowUi> {
        if (normalSectionExpanded) return allRows
        var collapsed = false
        return buildList {
            allRows.forEach { row ->
                when {
                    // Only a section header whose title starts with this prefix starts hiding
                    // rows. Its own row stays in the list so it can still be tapped to expand.
                    row.title.startsWith("正常指标") && row.isSectionHeader -> {
                        collapsed = true
                        add(row)
                    }
                    row.isSectionHeader -> {
                        // Any other section header ends the hidden run, so later sections show
                        // again.
                        collapsed = false
                        add(row)
                    }
                    !collapsed -> add(row)
                }
            }
        }
    }

    /**
     * Called from the header's click listener. The header row itself stays visible in both states.
     */
    private fun toggleNormalSection() {
        normalSectionExpanded = !normalSectionExpanded
        rows.clear()
        rows += visibleRows()
        notifyDataSetChanged()
    }

    private class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class ViewHolder(
        private val binding: IotScaleItemMeasureReportMetricBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Receives the visible list, not the full one, so neighbour checks match what is on
         * screen.
         */
        fun bind(
            row: ScaleMeasureReportRowUi,
            dataIndex: Int,
            visibleRows: List<ScaleMeasureReportRowUi>,
            normalSectionExpanded: Boolean,
            onToggleNormalSection: () -> Unit
        ) {
            bindGroupSpacing(dataIndex, row, visibleRows)
            if (row.isSectionHeader) {
                bindSectionHeader(row, normalSectionExpanded, onToggleNormalSection)
                return
            }
            bindMetricRow(row)
        }

        private fun bindGroupSpacing(
            dataIndex: Int,
            row: ScaleMeasureReportRowUi,
            visibleRows: List<ScaleMeasureReportRowUi>
        ) {
            val previousRow = visibleRows.getOrNull(dataIndex - 1)
            val nextRow = visibleRows.getOrNull(dataIndex + 1)
            val isSectionHeader = row.isSectionHeader
            // A row is the last of its group when the next visible row starts a new section or
            // when nothing follows it.
            val isLastItem = nextRow?.isSectionHeader == true || dataIndex == visibleRows.lastIndex

            // For visible rows [H, A, B, H2] this gives H the top piece, A the middle, B the
            // bottom because H2 follows, and H2 the full card because it is both a header and
            // last.
            binding.metricRowRoot.setBackgroundResource(
                when {
                    isSectionHeader && isLastItem -> R.drawable.iot_scale_bg_report_section_card
                    isSectionHeader -> R.drawable.iot_scale_bg_report_section_card_top
                    isLastItem -> R.drawable.iot_scale_bg_report_section_card_bottom
                    else -> R.drawable.iot_scale_bg_report_section_card_middle
                }
            )
            (binding.metricRowRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.topMargin = if (isSectionHeader) {
                    // Only section headers add the card top margin, which separates groups. Rows
                    // inside a group sit flush against each other.
                    binding.root.resources.getDimensionPixelSize(R.dimen.scale_measure_report_metrics_card_margin_top)
                } else {
                    0
                }
                binding.metricRowRoot.layoutParams = params
            }
            (binding.layoutMetricContent.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.topMargin = if (previousRow?.isSectionHeader == true) 0 else dp(binding, 4)
                params.bottomMargin = if (!isSectionHeader && isLastItem) dp(binding, 12) else 0
                binding.layoutMetricContent.layoutParams = params
            }
        }

        private fun bindSectionHeader(
            row: ScaleMeasureReportRowUi,
            normalSectionExpanded: Boolean,
            onToggleNormalSection: () -> Unit
        ) {
            binding.layoutSectionHeader.visibility = View.VISIBLE
            binding.layoutMetricContent.visibility = View.GONE
            // Takes the text inside the first full-width parentheses of the title, so "X（3）"
            // yields "3", or an empty string when there are none.
            val countText = SECTION_COUNT_REGEX.find(row.title)?.groupValues?.getOrNull(1).orEmpty()
            val isAbnormalSection = row.title.startsWith("需要关注")
            val isNormalSection = row.title.startsWith("正常指标")
            // Only the normal section keeps its full title. Other titles are cut before the
            // full-width opening parenthesis, because their count is shown separately.
            binding.tvSectionTitle.text = if (isNormalSection) row.title else row.title.substringBefore("（")
            binding.tvSectionTitle.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (isAbnormalSection) R.color.comm_red else R.color.black
                )
            )
            binding.tvSectionCount.text = countText
            // The count is shown only for the attention section, and only when it is non-blank.
            binding.tvSectionCount.visibility = if (isAbnormalSection && countText.isNotBlank()) View.VISIBLE else View.GONE

            binding.tvSectionToggle.isVisible = isNormalSection
            binding.ivSectionToggle.isVisible = isNormalSection
            if (isNormalSection) {
                binding.tvSectionToggle.setText(
                    if (normalSectionExpanded) R.string.scale_report_section_collapse else R.string.scale_report_section_expand
                )
                // Rotating the arrow by 180 degrees marks the collapsed state.
                binding.ivSectionToggle.rotation = if (normalSectionExpanded) 0f else 180f
                binding.layoutSectionHeader.setOnClickListener { onToggleNormalSection() }
            } else {
                // Holders are recycled, so a listener left over from a normal-section header must
                // be cleared here.
                binding.layoutSectionHeader.setOnClickListener(null)
            }
        }

        private fun bindMetricRow(row: ScaleMeasureReportRowUi) {
            binding.layoutSectionHeader.visibility = View.GONE
            binding.layoutMetricContent.visibility = View.VISIBLE

            // A row counts as abnormal when its label is in attentionLabels. A null label is never
            // abnormal.
            val isAbnormal = row.label in attentionLabels
            binding.layoutMetricContent.setBackgroundResource(
                if (isAbnormal) R.drawable.iot_scale_bg_report_metric_attention else R.drawable.iot_scale_bg_report_metric_normal
            )
            val metricHeight = binding.root.resources.getDimensionPixelSize(
                if (isAbnormal) R.dimen.scale_report_metric_attention_height else R.dimen.scale_report_metric_normal_height
            )
            // Recycled holders may already have the right height, so layout is requested only when
            // the height actually changes.
            if (binding.layoutMetricContent.layoutParams.height != metricHeight) {
                binding.layoutMetricContent.layoutParams.height = metricHeight
                binding.layoutMetricContent.requestLayout()
            }

            binding.tvTitle.text = row.title
            binding.tvValue.text = row.valueText

            val normalRangeText = row.normalRangeText
            // Abnormal rows show the range bar and normal rows show the plain range text. Both
            // stay hidden when the text is null or blank.
            binding.layoutRangeBar.isVisible = isAbnormal && !normalRangeText.isNullOrBlank()
            binding.tvNormalRange.isVisible = !isAbnormal && !normalRangeText.isNullOrBlank()
            binding.tvNormalRange.text = normalRangeText.orEmpty()

            val labelText = row.labelText?.takeIf { it.isNotBlank() }
            binding.tvLabel.isVisible = labelText != null
            binding.tvLabel.text = labelText.orEmpty()
            // Background and colour are set even while the label is hidden, so a recycled view
            // never keeps old styling.
            binding.tvLabel.setBackgroundResource(labelBackground(row.label))
            binding.tvLabel.setTextColor(
                ContextCompat.getColor(binding.root.context, labelTextColor(row.label))
            )
            binding.ivLabelDirection.isVisible = isAbnormal

            if (isAbnormal) {
                bindAttentionDirection(row)
                bindRangeBounds(normalRangeText.orEmpty())
            }
        }

        private fun bindAttentionDirection(row: ScaleMeasureReportRowUi) {
            val isLow = row.label in lowLabels
            binding.ivLabelDirection.setImageResource(
                if (isLow) R.drawable.iot_scale_ic_health_abnormal_arrow_down else R.drawable.iot_scale_ic_health_abnormal_arrow_up
            )
            // Sets the pointer's left margin in dp: 16 for low labels, 138 for high labels,
            // otherwise 90.
            val ratio = when (row.label) {
                in lowLabels -> 16
                in highLabels -> 138
                else -> 90
            }
            (binding.ivRangePointer.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                params.leftMargin = dp(binding, ratio)
                binding.ivRangePointer.layoutParams = params
            }
        }

        private fun bindRangeBounds(rangeText: String) {
            // Uses the text after the full-width colon, or the whole string if there is none. It
            // then splits on "-" or "~", so "X：18.5-23.9" gives left "18.5" and right "23.9".
            val parts = rangeText
                .substringAfter("：", rangeText)
                .split("-", "~")
                .map { it.trim() }
                .filter { it.isNotBlank() }
            binding.tvRangeLeft.text = parts.getOrNull(0).orEmpty()
            // Missing bounds become empty text instead of failing.
            binding.tvRangeRight.text = parts.getOrNull(1).orEmpty()
        }

        private fun labelBackground(label: ScaleReportLabel?): Int {
            // Attention labels get the solid attention background, a null label gets grey, and
            // every other label gets the normal solid background.
            return when {
                label in attentionLabels -> {
                    R.drawable.iot_scale_bg_report_label_attention_solid
                }
                label == null -> {
                    R.drawable.iot_scale_bg_report_label_gray
                }
                else -> {
                    R.drawable.iot_scale_bg_report_label_normal_solid
                }
            }
        }

        private fun labelTextColor(label: ScaleReportLabel?): Int {
            return when {
                label == null -> {
                    R.color.scale_report_label_gray_text
                }
                else -> {
                    R.color.white
                }
            }
        }

        private fun dp(binding: IotScaleItemMeasureReportMetricBinding, dp: Int): Int {
            // Adds 0.5 before truncating so the value rounds to the nearest pixel; at density
            // 2.75, 4 dp gives 11.5, which becomes 12.
            return (dp * binding.root.resources.displayMetrics.density + 0.5f).toInt()
        }

        private companion object {
            /**
             * Lazy match, so only the text up to the first closing full-width parenthesis is
             * captured.
             */
            val SECTION_COUNT_REGEX = Regex("（(.+?)）")
            /**
             * Holds exactly the union of highLabels and lowLabels.
             */
            val attentionLabels = setOf(
                ScaleReportLabel.HIGH,
                ScaleReportLabel.LOW,
                ScaleReportLabel.INSUFFICIENT,
                ScaleReportLabel.THIN,
                ScaleReportLabel.OVERWEIGHT,
                ScaleReportLabel.OBESE,
                ScaleReportLabel.ALERT,
                ScaleReportLabel.POOR
            )
            val highLabels = setOf(
                ScaleReportLabel.HIGH,
                ScaleReportLabel.OVERWEIGHT,
                ScaleReportLabel.OBESE,
                ScaleReportLabel.ALERT
            )
            val lowLabels = setOf(
                ScaleReportLabel.LOW,
                ScaleReportLabel.INSUFFICIENT,
                ScaleReportLabel.THIN,
                ScaleReportLabel.POOR
            )
        }
    }

    private companion object {
        /**
         * The three view types only need to differ from one another.
         */
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_METRIC = 2
        const val VIEW_TYPE_FOOTER = 3
    }
}
