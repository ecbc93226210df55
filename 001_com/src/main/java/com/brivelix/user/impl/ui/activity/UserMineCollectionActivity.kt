/*
 * Shows the user's favorited content in a two-column grid, with tabs for article, video and
 * course. onCreate wires the tab clicks and the list, then selects the article tab, which updates
 * the tab styling and starts a coroutine that loads from the repository into the adapter. Each
 * later resume reloads the current tab, and every load cancels the previous job first. Tapping a
 * card routes its target through Aster to a detail page chosen by type; a missing target or a
 * failed navigation shows a toast.
 */
package com.brivelix.user.impl.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.aster.runtime.Aster
import com.brivelix.aster.runtime.Postcard
import com.brivelix.common.function.loadMedia
import com.brivelix.kit.recyclerview.decoration.ItemSpaceDecoration
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.ActivityUserMineCollectionBinding
import com.brivelix.user.impl.databinding.ItemUserMineCollectionContentCardBinding
import com.brivelix.user.impl.model.domain.UserMineContent
import com.brivelix.user.impl.model.domain.UserMineContentTarget
import com.brivelix.user.impl.model.domain.UserMineContentTargetType
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import com.brivelix.user.impl.repository.UserMineRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class UserMineCollectionActivity : AppCompatActivity() {
    private lateinit var binding: ActivityUserMineCollectionBinding
    private val repository: UserMineRepository = UserMineRemoteRepository()
    private val adapter = CollectionAdapter(::openContentDetail)
    private var selectedType = UserMineContentTargetType.ARTICLE
    /**
     * Lets onResume skip its reload on the first resume after onCreate, so the first screen does
     * not load twice.
     */
    private var resumedOnce = false
    /**
     * Stays null until the first load; selectType checks it to tell whether any load has started
     * yet.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserMineSystemBars.applySecondaryPage(this)
        binding = ActivityUserMineCollectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindActions()
        configureList()
        // selectedType already starts as ARTICLE, but loadJob is still null here, so selectType's
        // guard lets this first call through and triggers the initial load.
        selectType(UserMineContentTargetType.ARTICLE)
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows onCreate, which has already started a load.
        if (!resumedOnce) {
            resumedOnce = true
            return
        }
        loadFavorites()
    }

    private fun bindActions() {
        binding.userCollectionBack.setOnClickListener { finish() }
        binding.userCollectionTabArticle.setOnClickListener { selectType(UserMineContentTargetType.ARTICLE) }
        binding.userCollectionTabVideo.setOnClickListener { selectType(UserMineContentTargetType.VIDEO) }
        binding.userCollectionTabCourse.setOnClickListener { selectType(UserMineContentTargetType.COURSE) }
    }

    private fun configureList() {
        binding.userCollectionList.apply {
            // Dp values become pixels by multiplying by density and rounding, e.g. at density 2.75
            // the 10dp row space is 27.5, which becomes 28px, and the 8dp column space is 22px.
            val density = resources.displayMetrics.density
            layoutManager = GridLayoutManager(this@UserMineCollectionActivity, COLLECTION_SPAN_COUNT)
            addItemDecoration(
                ItemSpaceDecoration(
                    (COLLECTION_ROW_SPACE_DP * density).roundToInt(),
                    (COLLECTION_COLUMN_SPACE_DP * density).roundToInt()
                )
            )
            // The qualifier picks the activity's adapter field rather than the RecyclerView's own
            // adapter property, which is in scope inside apply.
            adapter = this@UserMineCollectionActivity.adapter
        }
    }

    private fun selectType(type: UserMineContentTargetType) {
        // Re-tapping the active tab does nothing once a load exists; a different tab, or the first
        // call with no job yet, goes on to restyle and reload.
        if (selectedType == type && loadJob != null) {
            return
        }
        selectedType = type
        renderSelectedType()
        loadFavorites()
    }

    private fun loadFavorites() {
        // Cancels the earlier load, if any, before launching one for the current selectedType.
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            // Hides the empty view while loading, so it shows only once the new result is known to
            // be empty.
            binding.userCollectionEmpty.visibility = View.GONE
            // selectedType is read when this coroutine starts, so the request matches the tab
            // selected just before the launch.
            val items = repository.loadFavorites(selectedType)
            adapter.submitList(items)
            binding.userCollectionEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun renderSelectedType() {
        renderTab(binding.userCollectionTabArticle, selectedType == UserMineContentTargetType.ARTICLE)
        renderTab(binding.userCollectionTabVideo, selectedType == UserMineContentTargetType.VIDEO)
        renderTab(binding.userCollectionTabCourse, selectedType == UserMineContentTargetType.COURSE)
    }

    private fun renderTab(tab: TextView, selected: Boolean) {
        tab.isSelected = selected
        tab.setTextColor(getColor(if (selected) R.color.user_mine_brand else R.color.user_mine_text_secondary))
    }

    /**
     * The target is nullable because a card's item.target can be null; such a tap only shows the
     * failure toast.
     */
    private fun openContentDetail(target: UserMineContentTarget?) {
        if (target == null) {
            showOpenFailed()
            return
        }
        // runCatching maps any exception thrown while building or navigating to false, so a throw
        // is treated like navigate returning false and shows the same toast.
        val opened = runCatching {
            when (target.type) {
                UserMineContentTargetType.COURSE -> {
                    Aster.build("/content_detail/course_detail")
                        .putLong("course_id", target.contentId)
                        .putString("content_type", "course")
                        .navigate(this)
                }

                UserMineContentTargetType.ARTICLE -> {
                    Aster.build("/content_detail/article_detail")
                        .putLong("article_id", target.contentId)
                        .putString("content_type", "article")
                        .navigate(this)
                }

                UserMineContentTargetType.VIDEO -> {
                    createVideoPostcard(target.contentId)
                        .navigate(this)
                }
            }
        }.getOrDefault(false)
        if (!opened) {
            showOpenFailed()
        }
    }

    /**
     * Video detail uses its own route and adds an entry_mode extra that the article and course
     * routes do not send.
     */
    private fun createVideoPostcard(contentId: Long): Postcard {
        return Aster.build("/content_detail/video_play")
            .putLong("video_id", contentId)
            .putString("content_type", "video")
            .putString("entry_mode", "single_video")
    }

    private fun showOpenFailed() {
        Toast.makeText(this, R.string.user_mine_content_open_failed, Toast.LENGTH_SHORT).show()
    }

    private class CollectionAdapter(
        private val onItemClick: (UserMineContentTarget?) -> Unit
    ) : RecyclerView.Adapter<CollectionAdapter.ViewHolder>() {
        private val items = mutableListOf<UserMineContent>()

        /**
         * Replaces the whole list and redraws every row, with no item-level diffing.
         */
        fun submitList(data: List<UserMineContent>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemUserMineCollectionContentCardBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ViewHolder(binding, onItemClick)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        class ViewHolder(
            private val binding: ItemUserMineCollectionContentCardBinding,
            private val onItemClick: (UserMineContentTarget?) -> Unit
        ) : RecyclerView.ViewHolder(binding.root) {
            /**
             * Each visibility is set both ways because recycled holders keep state from their
             * previous item.
             */
            fun bind(item: UserMineContent) {
                binding.userCollectionContentImage.loadMedia(item.coverUrl)
                // The play badge and the course tag depend on the target's type, so a null target
                // shows neither.
                binding.userCollectionContentPlay.visibility =
                    if (item.target?.type == UserMineContentTargetType.VIDEO) View.VISIBLE else View.GONE
                binding.userCollectionContentCourseTag.visibility =
                    if (item.target?.type == UserMineContentTargetType.COURSE) View.VISIBLE else View.GONE
                binding.userCollectionContentTitle.text = item.title
                binding.userCollectionContentSubtitle.text = item.desc
                // A blank description hides the subtitle view entirely instead of leaving an empty
                // line.
                binding.userCollectionContentSubtitle.visibility =
                    if (item.desc.isBlank()) View.GONE else View.VISIBLE
                // Forwards the possibly null target; openContentDetail handles null by showing the
                // failure toast.
                binding.root.setOnClickListener { onItemClick(item.target) }
            }
        }
    }

    companion object {
        /**
         * Two columns, with 10dp between rows and 8dp between columns, converted to pixels in
         * configureList.
         */
        private const val COLLECTION_SPAN_COUNT = 2
        private const val COLLECTION_ROW_SPACE_DP = 10
        private const val COLLECTION_COLUMN_SPACE_DP = 8
    }
}
