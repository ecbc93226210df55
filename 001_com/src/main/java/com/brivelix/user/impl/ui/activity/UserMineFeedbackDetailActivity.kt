/*
 * Shows the details of one feedback entry and lets the user rate it once. onCreate reads the
 * feedback id and an evaluate flag from the intent, wires the click listeners and two three-column
 * image grids, then loadDetail fetches the entry in lifecycleScope and renderDetail fills the
 * views. Three fields hold the shared state: canEvaluate, selectedSatisfaction and isSubmitting.
 * renderEvaluation sets the first two from the loaded entry, the satisfaction clicks change the
 * selection, and updateSubmitButtonState derives the submit button from all three.
 * submitEvaluation sends the chosen rating through the repository and hides the submit group when
 * it succeeds.
 */
package com.brivelix.user.impl.ui.activity

import android.content.Context
import android.content.Intent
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
import com.brivelix.common.function.loadMedia
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.ActivityUserMineFeedbackDetailBinding
import com.brivelix.user.impl.databinding.ItemUserMineFeedbackImageBinding
import com.brivelix.user.impl.model.domain.UserMineFeedbackDetail
import com.brivelix.user.impl.model.domain.UserMineFeedbackSatisfaction
import com.brivelix.user.impl.repository.UserMineFeedbackRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Opened through createIntent. If the feedback id extra is missing, the screen shows a data error
 * and closes.
 */
class UserMineFeedbackDetailActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUserMineFeedbackDetailBinding
    private val repository = UserMineFeedbackRepository()
    /**
     * The user's images and the reply images each have their own adapter, so each grid keeps a
     * separate list.
     */
    private val imageAdapter = FeedbackImageAdapter()
    private val replyImageAdapter = FeedbackImageAdapter()
    /**
     * Stays at INVALID_FEEDBACK_ID when the intent has no id extra, and loadDetail treats that as
     * a data error.
     */
    private var feedbackId: Long = INVALID_FEEDBACK_ID
    /**
     * When true, the rating section is shown even though the entry has no rating yet.
     */
    private var evaluateMode: Boolean = false
    /**
     * True only while the loaded entry is unrated and no submission has succeeded. It gates both
     * selectSatisfaction and the submit button.
     */
    private var canEvaluate: Boolean = false
    private var selectedSatisfaction: UserMineFeedbackSatisfaction? = null
    /**
     * True for the length of one evaluate request, so repeated taps are ignored and the button
     * stays disabled.
     */
    private var isSubmitting: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserMineSystemBars.applySecondaryPage(this)
        binding = ActivityUserMineFeedbackDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        feedbackId = intent.getLongExtra(EXTRA_FEEDBACK_ID, INVALID_FEEDBACK_ID)
        evaluateMode = intent.getBooleanExtra(EXTRA_EVALUATE, false)
        // The listeners, adapters and layout managers are set before loadDetail starts, so the
        // grids are ready when the result is rendered.
        bindActions()
        configureImageLists()
        loadDetail()
    }

    private fun bindActions() {
        binding.userFeedbackDetailBack.setOnClickListener { finish() }
        binding.userFeedbackDetailUnsatisfied.setOnClickListener {
            selectSatisfaction(UserMineFeedbackSatisfaction.UNSATISFIED)
        }
        binding.userFeedbackDetailGeneral.setOnClickListener {
            selectSatisfaction(UserMineFeedbackSatisfaction.GENERAL)
        }
        binding.userFeedbackDetailSatisfied.setOnClickListener {
            selectSatisfaction(UserMineFeedbackSatisfaction.SATISFIED)
        }
        binding.userFeedbackDetailSubmit.setOnClickListener { submitEvaluation() }
    }

    private fun configureImageLists() {
        binding.userFeedbackDetailImages.layoutManager = nonScrollGridLayoutManager()
        binding.userFeedbackDetailImages.adapter = imageAdapter
        binding.userFeedbackDetailReplyImages.layoutManager = nonScrollGridLayoutManager()
        binding.userFeedbackDetailReplyImages.adapter = replyImageAdapter
    }

    /**
     * Vertical scrolling is turned off, so each image grid does not scroll by itself.
     */
    private fun nonScrollGridLayoutManager(): GridLayoutManager {
        return object : GridLayoutManager(this, IMAGE_SPAN_COUNT) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
    }

    /**
     * Fetches the entry on the lifecycle scope and dims the content card while the request runs. A
     * failure leaves the screen open with a toast.
     */
    private fun loadDetail() {
        if (feedbackId == INVALID_FEEDBACK_ID) {
            showMessage(R.string.user_mine_feedback_data_error)
            finish()
            return
        }
        lifecycleScope.launch {
            try {
                renderLoading(true)
                val detail = repository.loadFeedbackDetail(feedbackId)
                renderDetail(detail)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (exception: Exception) {
                showMessage(R.string.user_mine_feedback_detail_load_failed)
            } finally {
                renderLoading(false)
            }
        }
    }

    /**
     * Fills every section from one loaded entry. Blank text fields and empty image lists hide
     * their views instead of leaving empty space.
     */
    private fun renderDetail(detail: UserMineFeedbackDetail) {
        binding.userFeedbackDetailTime.text = toFeedbackTime(detail.createTime)
        binding.userFeedbackDetailStatus.setText(detail.status.labelRes)
        binding.userFeedbackDetailStatus.setTextColor(getColor(detail.status.colorRes))
        binding.userFeedbackDetailContent.text = detail.description
        renderOptionalRow(binding.userFeedbackDetailContactRow, binding.userFeedbackDetailContact, detail.contact)
        renderOptionalRow(binding.userFeedbackDetailPhoneRow, binding.userFeedbackDetailPhone, detail.phone)
        imageAdapter.submitList(detail.images)
        binding.userFeedbackDetailImages.visibility = if (detail.images.isEmpty()) View.GONE else View.VISIBLE
        renderReply(detail)
        renderEvaluation(detail)
    }

    /**
     * A blank value hides the whole row. For example, a contact of "  " hides the contact row.
     */
    private fun renderOptionalRow(row: View, valueView: TextView, value: String) {
        valueView.text = value
        row.visibility = if (value.isBlank()) View.GONE else View.VISIBLE
    }

    /**
     * The reply card is shown if there is remark text or at least one reply image. For example, a
     * null remark with two reply images shows the card with only the image grid visible.
     */
    private fun renderReply(detail: UserMineFeedbackDetail) {
        val hasReply = !detail.remark.isNullOrBlank() || detail.remarkImages.isNotEmpty()
        binding.userFeedbackDetailReply.visibility = if (hasReply) View.VISIBLE else View.GONE
        binding.userFeedbackDetailReplyContent.text = detail.remark
        binding.userFeedbackDetailReplyContent.visibility = if (detail.remark.isNullOrBlank()) View.GONE else View.VISIBLE
        replyImageAdapter.submitList(detail.remarkImages)
        binding.userFeedbackDetailReplyImages.visibility = if (detail.remarkImages.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Three cases. If evaluateMode is off and the entry has no rating, the section is hidden. If
     * the entry has no rating, the options stay selectable and the submit group is shown. If the
     * entry already has a rating, that rating is highlighted, locked, and the submit group is
     * hidden.
     */
    private fun renderEvaluation(detail: UserMineFeedbackDetail) {
        val existingEvaluation = detail.satisfactionEvaluation
        val shouldShowEvaluation = evaluateMode || existingEvaluation != null
        if (!shouldShowEvaluation) {
            binding.userFeedbackDetailEvaluate.visibility = View.GONE
            canEvaluate = false
            selectedSatisfaction = null
            updateSubmitButtonState()
            return
        }

        binding.userFeedbackDetailEvaluate.visibility = View.VISIBLE
        if (existingEvaluation == null) {
            canEvaluate = true
            selectedSatisfaction = null
            binding.userFeedbackDetailSubmitGroup.visibility = View.VISIBLE
            resetSatisfactionViews()
        } else {
            canEvaluate = false
            selectedSatisfaction = existingEvaluation
            binding.userFeedbackDetailSubmitGroup.visibility = View.GONE
            resetSatisfactionViews()
            applySatisfactionSelected(existingEvaluation)
        }
        updateSubmitButtonState()
    }

    /**
     * Ignored once the entry is rated or canEvaluate is false, so a locked rating cannot be
     * changed by tapping.
     */
    private fun selectSatisfaction(satisfaction: UserMineFeedbackSatisfaction) {
        if (!canEvaluate) {
            return
        }
        selectedSatisfaction = satisfaction
        resetSatisfactionViews()
        applySatisfactionSelected(satisfaction)
        updateSubmitButtonState()
    }

    /**
     * Puts all three options back to their unselected icon and color. Callers then highlight one
     * option, so at most one appears selected.
     */
    private fun resetSatisfactionViews() {
        binding.userFeedbackDetailUnsatisfiedIcon.setImageResource(R.drawable.user_ic_feedback_unsatisfied)
        binding.userFeedbackDetailGeneralIcon.setImageResource(R.drawable.user_ic_feedback_general)
        binding.userFeedbackDetailSatisfiedIcon.setImageResource(R.drawable.user_ic_feedback_satisfied)
        val textViews = listOf(
            binding.userFeedbackDetailUnsatisfiedText,
            binding.userFeedbackDetailGeneralText,
            binding.userFeedbackDetailSatisfiedText
        )
        textViews.forEach { textView ->
            textView.setTextColor(getColor(R.color.user_mine_feedback_satisfaction_unselected))
        }
    }

    private fun applySatisfactionSelected(satisfaction: UserMineFeedbackSatisfaction) {
        val selectedTextColor = getColor(R.color.user_mine_feedback_satisfaction_selected)
        when (satisfaction) {
            UserMineFeedbackSatisfaction.UNSATISFIED -> {
                binding.userFeedbackDetailUnsatisfiedIcon.setImageResource(R.drawable.user_ic_feedback_unsatisfied_selected)
                binding.userFeedbackDetailUnsatisfiedText.setTextColor(selectedTextColor)
            }
            UserMineFeedbackSatisfaction.GENERAL -> {
                binding.userFeedbackDetailGeneralIcon.setImageResource(R.drawable.user_ic_feedback_general_selected)
                binding.userFeedbackDetailGeneralText.setTextColor(selectedTextColor)
            }
            UserMineFeedbackSatisfaction.SATISFIED -> {
                binding.userFeedbackDetailSatisfiedIcon.setImageResource(R.drawable.user_ic_feedback_satisfied_selected)
                binding.userFeedbackDetailSatisfiedText.setTextColor(selectedTextColor)
            }
        }
    }

    /**
     * The button is enabled only when rating is allowed, an option is chosen and no request is
     * running. The background drawable follows the same flag.
     */
    private fun updateSubmitButtonState() {
        val enabled = canEvaluate && selectedSatisfaction != null && !isSubmitting
        binding.userFeedbackDetailSubmit.isEnabled = enabled
        binding.userFeedbackDetailSubmit.setBackgroundResource(
            if (enabled) R.drawable.user_bg_feedback_submit_small_enabled
            else R.drawable.user_bg_feedback_submit_small_disabled
        )
    }

    /**
     * Copies selectedSatisfaction into a local before launching, so the request sends the value
     * chosen at tap time.
     */
    private fun submitEvaluation() {
        if (isSubmitting) {
            return
        }
        val satisfaction = selectedSatisfaction
        if (satisfaction == null) {
            showMessage(R.string.user_mine_feedback_select_satisfaction)
            return
        }
        // Set before the coroutine starts, so the button is disabled immediately, before the
        // request goes out.
        isSubmitting = true
        updateSubmitButtonState()
        lifecycleScope.launch {
            try {
                repository.evaluateFeedback(feedbackId, satisfaction)
                showMessage(R.string.user_mine_feedback_evaluate_success)
                // After success, rating is locked. The chosen option stays highlighted, and the
                // update in finally disables the button.
                canEvaluate = false
                binding.userFeedbackDetailSubmitGroup.visibility = View.GONE
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (exception: Exception) {
                showMessage(R.string.user_mine_feedback_evaluate_failed)
            } finally {
                // Cleared on every outcome. After a failure, canEvaluate is still true, so the
                // user can submit again.
                isSubmitting = false
                updateSubmitButtonState()
            }
        }
    }

    private fun renderLoading(loading: Boolean) {
        binding.userFeedbackDetailContentCard.alpha = if (loading) LOADING_ALPHA else 1f
    }

    private fun showMessage(messageRes: Int) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
    }

    /**
     * Binds a list of image URLs to item views, with each image loaded through loadMedia.
     */
    private class FeedbackImageAdapter : RecyclerView.Adapter<FeedbackImageAdapter.FeedbackImageViewHolder>() {
        private val items = mutableListOf<String>()

        /**
         * Replaces the whole list and rebinds every item. Passing an empty list clears the grid.
         */
        fun submitList(data: List<String>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedbackImageViewHolder {
            val binding = ItemUserMineFeedbackImageBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return FeedbackImageViewHolder(binding)
        }

        override fun onBindViewHolder(holder: FeedbackImageViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }

        class FeedbackImageViewHolder(
            private val binding: ItemUserMineFeedbackImageBinding
        ) : RecyclerView.ViewHolder(binding.root) {
            fun bind(imageUrl: String) {
                binding.userFeedbackImage.loadMedia(imageUrl)
            }
        }
    }

    companion object {
        const val EXTRA_FEEDBACK_ID = "feedback_id"
        const val EXTRA_EVALUATE = "feedback_evaluate"
        private const val INVALID_FEEDBACK_ID = -1L
        private const val IMAGE_SPAN_COUNT = 3
        /**
         * Timestamps below this value are treated as seconds, and timestamps at or above it as
         * milliseconds.
         */
        private const val SECOND_TIMESTAMP_UPPER_BOUND = 100_000_000_000L
        private const val LOADING_ALPHA = 0.45f
        /**
         * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
         */
        private val FEEDBACK_TIME_FORMATTER = ThreadLocal.withInitial {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        }

        /**
         * Builds the intent this screen reads in onCreate. Passing evaluate as true opens the
         * rating section even for an unrated entry.
         */
        fun createIntent(context: Context, feedbackId: Long, evaluate: Boolean): Intent {
            return Intent(context, UserMineFeedbackDetailActivity::class.java).apply {
                putExtra(EXTRA_FEEDBACK_ID, feedbackId)
                putExtra(EXTRA_EVALUATE, evaluate)
            }
        }

        /**
         * Returns an empty string for null. Otherwise it normalizes the time to milliseconds: for
         * example, 1_700_000_000 is below the bound, so it becomes 1_700_000_000_000, while
         * 1_700_000_000_000 is at or above the bound and is formatted unchanged.
         */
        private fun toFeedbackTime(time: Long?): String {
            if (time == null) {
                return ""
            }
            // Values below the bound are taken as seconds and converted to milliseconds.
            val normalizedTime = if (time < SECOND_TIMESTAMP_UPPER_BOUND) {
                time * 1000L
            } else {
                time
            }
            return FEEDBACK_TIME_FORMATTER.get()?.format(Date(normalizedTime)).orEmpty()
        }
    }
}
