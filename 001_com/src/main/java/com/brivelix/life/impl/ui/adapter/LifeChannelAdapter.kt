/*
 * Shows a list of channels, one of which is drawn as selected by matching its id. submit replaces
 * both the list and the selected id and rebinds every row, since a change of selection alters both
 * the old and the new row. Each bind sets every style property for both cases, so a recycled
 * holder never keeps the look of its previous channel.
 */
package com.brivelix.life.impl.ui.adapter

import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.life.impl.R
import com.brivelix.life.impl.databinding.LifeItemChannelBinding
import com.brivelix.life.impl.model.domain.LifeChannel

class LifeChannelAdapter(
    private val onChannelClick: (LifeChannel) -> Unit,
) : RecyclerView.Adapter<LifeChannelAdapter.ChannelViewHolder>() {
    private var channels: List<LifeChannel> = emptyList()
    /**
     * Compared with each channel id at bind time; if no id matches, no row appears selected.
     */
    private var selectedChannelId: Long = 0L

    fun submit(channels: List<LifeChannel>, selectedChannelId: Long) {
        this.channels = channels
        this.selectedChannelId = selectedChannelId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val binding = LifeItemChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ChannelViewHolder(binding, onChannelClick)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        holder.bind(channels[position], selectedChannelId)
    }

    override fun getItemCount(): Int = channels.size

    class ChannelViewHolder(
        private val binding: LifeItemChannelBinding,
        private val onChannelClick: (LifeChannel) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(channel: LifeChannel, selectedChannelId: Long) {
            // Selected rows get 18sp text, the selected height dimension and a visible indicator;
            // all others get 16sp text and the normal height.
            val selected = channel.id == selectedChannelId
            binding.root.isSelected = selected
            binding.lifeChannelTitle.isSelected = selected
            binding.lifeChannelIndicator.isVisible = selected
            binding.lifeChannelTitle.text = channel.name
            binding.lifeChannelTitle.typeface = CHANNEL_TYPEFACE
            binding.lifeChannelTitle.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                if (selected) CHANNEL_SELECTED_TEXT_SIZE_SP else CHANNEL_NORMAL_TEXT_SIZE_SP,
            )
            // The title height is set in both branches so it follows the text size change on
            // recycled rows.
            binding.lifeChannelTitle.updateLayoutParams {
                height = binding.root.resources.getDimensionPixelSize(
                    if (selected) R.dimen.life_channel_selected_text_height
                    else R.dimen.life_channel_normal_text_height,
                )
            }
            // Reset on every bind so the listener captures this row's current channel rather than
            // one from an earlier binding.
            binding.root.setOnClickListener { onChannelClick(channel) }
        }

        private companion object {
            /**
             * Created once and shared by all holders instead of on each bind.
             */
            private val CHANNEL_TYPEFACE = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            private const val CHANNEL_SELECTED_TEXT_SIZE_SP = 18f
            private const val CHANNEL_NORMAL_TEXT_SIZE_SP = 16f
        }
    }
}
