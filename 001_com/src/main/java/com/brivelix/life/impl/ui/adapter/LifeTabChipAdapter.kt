/*
 * Shows content tabs as chips and marks the one whose id equals the selected id. The adapter keeps
 * no selection logic of its own: a tap only reports the tab through onTabClick. The highlight
 * moves only when the owner calls submit again with a new selectedTabId.
 */
package com.brivelix.life.impl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.life.impl.R
import com.brivelix.life.impl.databinding.LifeItemTabChipBinding
import com.brivelix.life.impl.model.domain.LifeTab

class LifeTabChipAdapter(
    private val onTabClick: (LifeTab) -> Unit
) : RecyclerView.Adapter<LifeTabChipAdapter.TabViewHolder>() {
    private var tabs: List<LifeTab> = emptyList()
    /**
     * Starts at 0L, so before the first submit no tab with a non-zero id is marked selected.
     */
    private var selectedTabId: Long = 0L

    fun submit(tabs: List<LifeTab>, selectedTabId: Long) {
        this.tabs = tabs
        this.selectedTabId = selectedTabId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        return TabViewHolder(
            binding = LifeItemTabChipBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            onTabClick = onTabClick
        )
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        holder.bind(tabs[position], selectedTabId)
    }

    override fun getItemCount(): Int = tabs.size

    class TabViewHolder(
        private val binding: LifeItemTabChipBinding,
        private val onTabClick: (LifeTab) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(tab: LifeTab, selectedTabId: Long) {
            val selected = tab.id == selectedTabId
            // Background, selected state, text and listener are all reset on each bind, so a
            // recycled chip keeps nothing from its previous tab.
            binding.lifeTabChip.setBackgroundResource(R.drawable.life_bg_chip)
            binding.lifeTabChip.isSelected = selected
            binding.lifeTabChip.text = tab.name
            binding.lifeTabChip.setOnClickListener { onTabClick(tab) }
        }
    }
}
