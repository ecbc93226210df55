/*
 * Shows six assistant tools as a grid of tappable tiles, two per row, where a tap hands the tile's
 * route to Aster for navigation. onCreateView inflates the layout binding, onViewCreated builds
 * each row from the entry list and appends it to the grid, and onDestroyView releases the binding.
 * The binding is the shared state, held from view creation until the view is destroyed.
 */
package com.brivelix.assistant.impl.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.brivelix.assistant.impl.R
import com.brivelix.assistant.impl.databinding.AssistantFragmentHomeBinding
import com.brivelix.assistant.impl.databinding.AssistantItemEntryBinding
import com.brivelix.aster.runtime.Aster
import com.brivelix.common.ui.CommonFragment
import com.brivelix.common.viewmodel.CommonViewModel

class AssistantFragment : CommonFragment<CommonViewModel>() {

    /**
     * Non-null only between onCreateView and onDestroyView, so the fragment does not keep a
     * destroyed view tree alive.
     */
    private var binding: AssistantFragmentHomeBinding? = null

    /**
     * icon is a drawable resource id, and route is the path passed to Aster.build when the tile is
     * tapped.
     */
    private data class Entry(val title: String, val subtitle: String, val icon: Int, val route: String)

    /**
     * Lazy, so the ViewModelProvider lookup runs on first access and is scoped to this fragment.
     */
    override val viewModel: CommonViewModel by lazy {
        ViewModelProvider(this)[CommonViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AssistantFragmentHomeBinding.inflate(inflater, container, false)
        // The !! cannot fail here because binding was assigned on the line above.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val entries = listOf(
            Entry(getString(R.string.assistant_calendar), getString(R.string.assistant_calendar_subtitle), R.drawable.assistant_ic_calendar, "/assistant/calendar"),
            Entry(getString(R.string.assistant_conversion), getString(R.string.assistant_conversion_subtitle), R.drawable.assistant_ic_conversion, "/assistant/conversion"),
            Entry(getString(R.string.assistant_checklist), getString(R.string.assistant_checklist_subtitle), R.drawable.assistant_ic_checklist, "/assistant/checklist"),
            Entry(getString(R.string.assistant_date), getString(R.string.assistant_date_subtitle), R.drawable.assistant_ic_date, "/assistant/date"),
            Entry(getString(R.string.assistant_ratio), getString(R.string.assistant_ratio_subtitle), R.drawable.assistant_ic_ratio, "/assistant/ratio"),
            Entry(getString(R.string.assistant_random), getString(R.string.assistant_random_subtitle), R.drawable.assistant_ic_random, "/assistant/random")
        )

        // Converts 4 dp to pixels, truncating the result; at density 2.625 this gives 10.5, so 10
        // px.
        val margin = (4 * resources.displayMetrics.density).toInt()

        // Lay the entries out as a grid with two entries per row
        entries.chunked(2).forEach { row ->
            val rowLayout = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
            }
            row.forEach { entry ->
                val itemBinding = AssistantItemEntryBinding.inflate(layoutInflater, rowLayout, false)
                itemBinding.assistantEntryIcon.setImageResource(entry.icon)
                itemBinding.assistantEntryTitle.text = entry.title
                itemBinding.assistantEntrySubtitle.text = entry.subtitle
                itemBinding.root.setOnClickListener {
                    Aster.build(entry.route).navigate(requireContext())
                }
                // Zero width with weight 1 splits the row evenly, so each of the two tiles takes
                // half; a row with one tile would stretch it to full width.
                val params = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1f
                ).apply {
                    setMargins(margin, margin, margin, margin)
                }
                rowLayout.addView(itemBinding.root, params)
            }
            // If the binding has already been cleared, the safe call skips this row instead of
            // throwing.
            binding?.assistantGrid?.addView(rowLayout)
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
