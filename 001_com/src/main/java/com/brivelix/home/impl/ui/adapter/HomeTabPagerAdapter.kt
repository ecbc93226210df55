package com.brivelix.home.impl.ui.adapter

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.brivelix.home.impl.model.domain.HomeTab
import com.brivelix.home.impl.ui.fragment.HomeTabFeedFragment

/**
 * tab 的 ViewPager2 适配器。
 *
 * 每个 tab 对应一个独立的 Fragment 实例，由框架按需创建。
 */
class HomeTabPagerAdapter(
    fragment: Fragment,
) : FragmentStateAdapter(fragment) {

    private var tabs: List<HomeTab> = listOf(HomeTab.default())

    fun currentTabs(): List<HomeTab> = tabs

    fun submitTabs(nextTabs: List<HomeTab>) {
        // An empty list falls back to the default tab, so the pager never has zero pages.
        val safeTabs = nextTabs.ifEmpty { listOf(HomeTab.default()) }
        // Resubmitting equal tabs skips notifyDataSetChanged and avoids a full rebind.
        if (tabs == safeTabs) return
        val oldTabs = tabs
        tabs = safeTabs
        // Only the tabs that come or go are told: notifyDataSetChanged would rebind the shown page's holder while it
        // is still attached, which FragmentStateAdapter refuses ("Design assumption violated").
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldTabs.size
            override fun getNewListSize(): Int = safeTabs.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean =
                homeTabPagerItemId(oldTabs[oldPosition]) == homeTabPagerItemId(safeTabs[newPosition])
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean = true
        }).dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = tabs.size

    override fun createFragment(position: Int): Fragment = HomeTabFeedFragment.Companion.newInstance(tabs[position])

    override fun getItemId(position: Int): Long = homeTabPagerItemId(tabs[position])

    /**
     * Must agree with getItemId; an id missing here lets the framework drop that tab's fragment.
     */
    override fun containsItem(itemId: Long): Boolean =
        tabs.any { homeTabPagerItemId(it) == itemId }
}
