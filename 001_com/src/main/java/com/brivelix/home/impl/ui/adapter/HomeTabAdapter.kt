/*
 * Shows the home tabs and marks the tab whose key matches the given selected key. submitTabs wraps
 * each HomeTab with a selected flag. DiffCallback identifies rows by tab key, so moving the
 * selection only changes the contents of existing rows and they are rebound. bind restyles each
 * row's font, text size, top margin and indicator from that flag. A click only hands the HomeTab
 * back to the caller, so the caller must call submitTabs again to move the selection.
 */
package com.brivelix.home.impl.ui.adapter

import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.home.impl.databinding.HomeItemTabBinding
import com.brivelix.home.impl.model.domain.HomeTab
import com.brivelix.home.impl.model.domain.HomeTabKey
import com.brivelix.home.impl.model.domain.toHomeTabKey
import kotlin.math.roundToInt

class HomeTabAdapter(
    private val onTabClick: (HomeTab) -> Unit
) : ListAdapter<HomeTabAdapter.HomeTabItem, HomeTabAdapter.HomeTabViewHolder>(DiffCallback) {

    fun submitTabs(tabs: List<HomeTab>, selectedTabKey: HomeTabKey, commitCallback: (() -> Unit)? = null) {
        // Every tab whose key equals selectedTabKey is marked; if none match, no tab is selected.
        val id = tabs.map { tab ->
            HomeTabItem(
                tab = tab,
                selected = tab.toHomeTabKey() == selectedTabKey
            )
        }
        // The optional callback is wrapped in a Runnable, which ListAdapter runs once the new list
        // is committed; null passes no callback.
        submitList(id, commitCallback?.let { callback -> Runnable { callback() } })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeTabViewHolder {
        val binding = HomeItemTabBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HomeTabViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HomeTabViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class HomeTabViewHolder(
        private val binding: HomeItemTabBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: HomeTabItem) {
            binding.homeTabTitle.text = item.tab.name
            binding.homeTabTitle.isSelected = item.selected
            // Selected titles use the medium family and others the regular one, both at NORMAL
            // style.
            binding.homeTabTitle.typeface = Typeface.create(
                if (item.selected) SELECTED_TYPEFACE_FAMILY else UNSELECTED_TYPEFACE_FAMILY,
                Typeface.NORMAL
            )
            binding.homeTabTitle.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                if (item.selected) SELECTED_TEXT_SIZE_SP else UNSELECTED_TEXT_SIZE_SP
            )
            (binding.homeTabTitle.layoutParams as FrameLayout.LayoutParams).apply {
                // Converts the dp margin to pixels; for example, at density 3.0 the selected tab
                // gets 6 × 3 = 18 px and an unselected one 10 × 3 = 30 px.
                topMargin = binding.root.dpToPx(
                    if (item.selected) SELECTED_TITLE_TOP_MARGIN_DP else UNSELECTED_TITLE_TOP_MARGIN_DP
                )
                // Assigning layoutParams back makes the view lay out again with the new margin;
                // changing the fields alone would not request that.
                binding.homeTabTitle.layoutParams = this
            }
            binding.homeTabIndicator.visibility = if (item.selected) View.VISIBLE else View.GONE
            binding.root.isSelected = item.selected
            // The listener captures this item's tab, so rebinding replaces it with the current
            // one.
            binding.root.setOnClickListener {
                onTabClick(item.tab)
            }
        }

        private fun ViewGroup.dpToPx(value: Int): Int {
            // roundToInt rounds to the nearest pixel; for example, 6 dp at density 2.75 is 16.5,
            // which becomes 17.
            return (value * resources.displayMetrics.density).roundToInt()
        }
    }

    data class HomeTabItem(
        val tab: HomeTab,
        val selected: Boolean
    )

    private object DiffCallback : DiffUtil.ItemCallback<HomeTabItem>() {
        override fun areItemsTheSame(oldItem: HomeTabItem, newItem: HomeTabItem): Boolean {
            // Rows match by tab key, so the same tab keeps its row even if its name or selection
            // changes.
            return oldItem.tab.toHomeTabKey() == newItem.tab.toHomeTabKey()
        }

        override fun areContentsTheSame(oldItem: HomeTabItem, newItem: HomeTabItem): Boolean {
            // Data class equality compares both tab and selected, so a change to either rebinds
            // the row.
            return oldItem == newItem
        }
    }

    private companion object {
        /**
         * Selected titles sit 4 dp higher and use larger text than unselected ones.
         */
        private const val SELECTED_TITLE_TOP_MARGIN_DP = 6
        private const val UNSELECTED_TITLE_TOP_MARGIN_DP = 10
        private const val SELECTED_TEXT_SIZE_SP = 18.42f
        private const val UNSELECTED_TEXT_SIZE_SP = 14.33f
        private const val SELECTED_TYPEFACE_FAMILY = "sans-serif-medium"
        private const val UNSELECTED_TYPEFACE_FAMILY = "sans-serif"
    }
}
