/*
 * Drives a course detail screen with one player surface for the selected episode, tabs for
 * catalog, introduction and comments, a like, favorite and comment bar, and an overlay of
 * recommended courses shown on completion. State flows one way from the view model's uiState into
 * render. Before touching the player or the adapters, render compares the new state with fields
 * kept here: the loaded episode id, the rendered list and the cover URL. Player callbacks, seek
 * bar events and clicks flow back as view model calls. Two flags, expected and actual playing, let
 * the player listener undo callbacks that disagree with what the screen asked for, and they gate
 * progress syncing and cover hiding. Three lifecycleScope jobs handle progress sync, control
 * auto-hide and the cover-hide fallback, and all three are cancelled on pause and on destroy.
 */
package com.brivelix.content.detail.impl.ui.course

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.common.function.loadMedia
import com.brivelix.common.ui.CommonActivity
import com.brivelix.content.detail.impl.ContentDetailInteractionPolicy
import com.brivelix.content.detail.impl.R
import com.brivelix.content.detail.impl.databinding.ContentDetailActivityCourseDetailBinding
import com.brivelix.content.detail.impl.databinding.ContentDetailDialogQuickCommentBinding
import com.brivelix.content.detail.impl.model.state.CourseDetailUiState
import com.brivelix.content.detail.impl.model.state.CourseEpisodeUiModel
import com.brivelix.content.detail.impl.model.state.CourseRecommendUiModel
import com.brivelix.content.detail.impl.model.state.VideoQuality
import com.brivelix.content.detail.impl.model.transmit.resp.QuickCommentResp
import com.brivelix.content.detail.impl.player.VolcVideoPlayerController
import com.brivelix.content.detail.impl.ui.setDebouncedClickListener
import com.brivelix.content.detail.impl.ui.video.QuickCommentAdapter
import com.brivelix.content.detail.impl.ui.video.VideoFullscreenItem
import com.brivelix.content.detail.impl.ui.video.VideoFullscreenPlayActivity
import com.brivelix.content.detail.impl.ui.video.VideoFullscreenRequest
import com.brivelix.content.detail.impl.ui.video.VideoFullscreenResult
import com.brivelix.content.detail.impl.viewmodel.CourseDetailEffect
import com.brivelix.content.detail.impl.viewmodel.CourseDetailViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 课程详情页，同步课程播放器、选集列表与完课推荐的界面状态。
 *
 * [CourseDetailViewModel] 负责课程详情加载、点赞、收藏、评论、快评及选集切换；
 * 课程播放由 [VolcVideoPlayerController] 承接。目录、简介与评论通过 Tab 切换。
 */
class CourseDetailActivity : CommonActivity<CourseDetailViewModel>() {

    /**
     * Created in onCreate before the state collectors start; listener callbacks, render steps and
     * teardown all call it.
     */
    private lateinit var playerController: VolcVideoPlayerController
    private lateinit var binding: ContentDetailActivityCourseDetailBinding
    override val viewModel: CourseDetailViewModel by viewModels()
    /**
     * A tapped episode is handed to the view model, the controls are shown with a fresh auto-hide
     * timer, and the row is scrolled into view. The player itself switches only when the resulting
     * state reaches renderPlayer with a new episode id.
     */
    private val episodeAdapter = CourseEpisodeAdapter { index ->
        viewModel.selectEpisode(index)
        showPlaybackControls()
        binding.contentDetailCourseEpisodeList.scrollToPosition(index)
    }
    /**
     * Taps on a recommended course go to openRecommendCourse, which ignores non-positive ids.
     */
    private val completionRecommendAdapter = CourseCompletionRecommendAdapter { item ->
        openRecommendCourse(item)
    }
    /**
     * Fed from renderCourseTabContent on every render with lastRenderedState.comments.
     */
    private val commentAdapter = CourseCommentAdapter()

    /**
     * Whether the mask, the panel and the centre button may show. showPlaybackControls sets it to
     * true; the auto-hide timer or an error render sets it to false.
     */
    private var playbackControlsVisible = true
    /**
     * True while the user drags the seek bar, so renderProgress leaves the thumb under the finger
     * instead of snapping it to the latest synced position.
     */
    private var trackingProgress = false
    /**
     * Each start method guards or replaces its own job, and each stop method cancels it and sets
     * it to null.
     */
    private var progressSyncJob: Job? = null
    private var controlsAutoHideJob: Job? = null
    private var coverHideFallbackJob: Job? = null
    /**
     * The open quick-comment sheet, kept so that a new request or onDestroy can dismiss it.
     */
    private var quickCommentDialog: BottomSheetDialog? = null
    /** 期望的播放状态；播放器回调与之不符时会被纠正。 */
    private var currentPlayerExpectedPlaying = false
    /** 播放器是否已实际开始播放；封面隐藏兜底与进度同步以它为准。 */
    private var currentPlayerActualPlaying = false
    /**
     * Set in onPause and consumed once by onResume.
     */
    private var resumePlaybackOnForeground = false
    /**
     * Set when a gated action had to start login. onResume reloads the course once the user is
     * logged in.
     */
    private var pendingLoginRefresh = false
    /**
     * Tab position read by renderCourseTabContent and updateCourseTabs. It starts on the catalog,
     * which matches the tab added as selected.
     */
    private var selectedCourseTab = COURSE_TAB_CATALOG
    /**
     * Registered as a field initializer, so registration happens before the activity is started,
     * as the result API requires. Results are handled by handleFullscreenResult.
     */
    private val fullscreenLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleFullscreenResult(result)
        }
    /**
     * Episode currently loaded into the player. Any change makes renderPlayer call setMediaUrl;
     * null forces a reload of the next episode rendered, even if it has the same id.
     */
    private var currentPlayerEpisodeId: Long? = null
    /**
     * Last list and index sent to the episode adapter; renderEpisodes uses them to skip identical
     * resubmissions.
     */
    private var renderedEpisodes: List<CourseEpisodeUiModel> = emptyList()
    private var renderedEpisodeIndex = -1
    /**
     * Last URL passed to loadMedia, so repeated renders do not reload the same cover.
     */
    private var renderedCourseCoverUrl: String? = ""
    /**
     * Cover state owned by this screen; renderCourseCover also hides the cover while the
     * completion overlay shows.
     */
    private var courseCoverVisible = true

    /**
     * The state most recently passed to render. Control, cover, tab, progress-report and
     * fullscreen helpers read it, so they match what is on screen.
     */
    private var lastRenderedState: CourseDetailUiState = CourseDetailUiState()
    override fun isStatusBarForegroundDark() = true
    override fun isNavigationBarForegroundDark() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContentDetailActivityCourseDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        configureWindowInsets()

        // The listener keeps both playing flags and the view model in line with what the player
        // actually does, and corrects the player when it drifts from the expected state.
        playerController = VolcVideoPlayerController(
            context = this,
            listener = object : VolcVideoPlayerController.Listener {
                // The prepared duration goes to the view model, which returns it as
                // state.durationMs for the seek bar maximum.
                override fun onPrepared(durationMs: Long) {
                    viewModel.onPlayerPrepared(durationMs)
                }

                override fun onPlaying() {
                    // Playing while the screen expects a pause, for example after onPause or a
                    // user pause has cleared the expectation, is undone at once. The actual flag
                    // stays false, syncing stops and the player is paused again.
                    if (!currentPlayerExpectedPlaying) {
                        currentPlayerActualPlaying = false
                        stopProgressSync()
                        playerController.pause()
                        return
                    }
                    // Only a start the screen asked for counts as real playback. That starts the
                    // cover fallback timer and the one-second progress sync.
                    currentPlayerActualPlaying = true
                    viewModel.onPlayerPlaying()
                    scheduleCourseCoverHideFallback()
                    startProgressSync()
                }

                override fun onPaused(positionMs: Long, durationMs: Long) {
                    // A pause the screen did not ask for is answered by playing again. onPause,
                    // renderPlayer and the user toggle all clear the expectation before pausing,
                    // so their own pauses are not undone here.
                    if (currentPlayerExpectedPlaying) {
                        playerController.play()
                        return
                    }
                    currentPlayerActualPlaying = false
                    stopCourseCoverHideFallback()
                    stopProgressSync()
                    viewModel.onPlayerPaused(positionMs, durationMs)
                }

                override fun onBuffering(buffering: Boolean) {
                    viewModel.onPlayerBuffering(buffering)
                }

                override fun onReadyForDisplay() {
                    // The first frame is ready, so the cover goes away;
                    // setCourseCoverVisible(false) also cancels the fallback timer.
                    setCourseCoverVisible(false)
                }

                override fun onCompleted(durationMs: Long) {
                    // Both flags are cleared before the view model is told. A later state with
                    // isPlaying true is then treated as a restart, and renderPlayer rewinds to the
                    // start when the player is at its end.
                    currentPlayerExpectedPlaying = false
                    currentPlayerActualPlaying = false
                    stopCourseCoverHideFallback()
                    stopProgressSync()
                    viewModel.onPlayerCompleted(durationMs)
                }

                override fun onError(reason: String) {
                    // The cover is brought back and the timers stop. The expected flag is left
                    // alone here; render's error branch clears it when a state with errorMessage
                    // arrives.
                    currentPlayerActualPlaying = false
                    setCourseCoverVisible(true)
                    stopCourseCoverHideFallback()
                    stopProgressSync()
                    viewModel.onPlayerError(reason)
                }
            },
        )
        playerController.attachSurface(binding.contentDetailCourseSurface)

        binding.contentDetailCourseEpisodeList.layoutManager = LinearLayoutManager(this)
        binding.contentDetailCourseEpisodeList.adapter = episodeAdapter
        binding.contentDetailCourseRecommendList.layoutManager = LinearLayoutManager(this)
        // Item spacing is 12 dp multiplied by the display density and truncated, for example 36 px
        // at density 3.
        binding.contentDetailCourseRecommendList.addItemDecoration(
            CourseRecommendSpaceDecoration(courseDimensionPx(COURSE_RECOMMEND_ITEM_SPACE_DP)),
        )
        binding.contentDetailCourseRecommendList.adapter = completionRecommendAdapter
        binding.contentDetailCourseCommentList.layoutManager = LinearLayoutManager(this)
        binding.contentDetailCourseCommentList.adapter = commentAdapter
        setupCourseTabs()

        binding.contentDetailCourseBack.setDebouncedClickListener {
            finish()
        }
        binding.contentDetailCoursePlayCenter.setDebouncedClickListener {
            togglePlaybackByUser()
        }
        // Tapping the video only reveals the controls; play and pause go through the centre
        // button.
        binding.contentDetailCourseSurface.setDebouncedClickListener {
            showPlaybackControls()
        }
        binding.contentDetailCourseFullscreen.setDebouncedClickListener {
            launchFullscreenPlayback()
        }
        binding.contentDetailCourseLike.setDebouncedClickListener {
            // Like, favorite and comment share one gate: the interaction policy must be enabled
            // and ensureLoggedIn must succeed. Otherwise login is started and nothing is sent.
            if (ContentDetailInteractionPolicy.isEnabled() && ensureLoggedIn()) {
                viewModel.toggleLike()
            }
        }
        binding.contentDetailCourseFavorite.setDebouncedClickListener {
            if (ContentDetailInteractionPolicy.isEnabled() && ensureLoggedIn()) {
                viewModel.toggleFavorite()
            }
        }
        binding.contentDetailCourseComment.setDebouncedClickListener {
            if (ContentDetailInteractionPolicy.isEnabled() && ensureLoggedIn()) {
                viewModel.loadQuickComments()
            }
        }

        binding.contentDetailCourseProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Updates made from renderProgress arrive with fromUser false and are ignored. A
                // drag moves the view model position, in milliseconds because max is the duration
                // in ms, and keeps the controls up without an auto-hide timer. The player itself
                // is sought only on release.
                if (fromUser) {
                    showPlaybackControls(scheduleAutoHide = false)
                    viewModel.seekTo(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                trackingProgress = true
                showPlaybackControls(scheduleAutoHide = false)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Tracking is cleared so the next render may move the thumb again. The player and
                // the view model are then sought to the same millisecond value, and the auto-hide
                // timer restarts.
                trackingProgress = false
                seekBar?.let {
                    playerController.seekTo(it.progress.toLong())
                    viewModel.seekTo(it.progress.toLong())
                    showPlaybackControls()
                }
            }
        })

        lifecycleScope.launch {
            // Both collectors run only while the activity is at least STARTED and are restarted on
            // return, so render and handleEffect never run while it is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state -> render(state) }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.effects.collect { effect -> handleEffect(effect) }
            }
        }
        // Ids come from intent extras through readLongExtra, so an absent extra yields 0. The same
        // load is repeated from onResume after a login.
        viewModel.load(
            courseId = readLongExtra("course_id"),
            initialEpisodeId = readLongExtra("video_id"),
        )
    }

    /** 将系统导航栏与刘海区域的底部高度补到根布局的底部内边距。 */
    private fun configureWindowInsets() {
        // Captured once, outside the listener, so each inset dispatch adds to the layout's own
        // padding instead of stacking. With 16 px initial padding and a 48 px navigation bar, the
        // bottom padding is 64 px on every pass.
        val initialBottomPadding = binding.contentDetailCourseRoot.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentDetailCourseRoot) { view, insets ->
            val bars = insets.getInsets(
                WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.displayCutout(),
            )
            view.updatePadding(bottom = initialBottomPadding + bars.bottom)
            insets
        }
        // Asks for an inset dispatch so the listener runs even if insets were already applied.
        ViewCompat.requestApplyInsets(binding.contentDetailCourseRoot)
    }

    override fun onPause() {
        super.onPause()
        // Must be read before the flags below are cleared. Only real playback in an activity that
        // is neither finishing nor destroyed is resumed later.
        resumePlaybackOnForeground = currentPlayerActualPlaying &&
            !isFinishing &&
            !isDestroyed
        // Progress is reported while the player still holds its position, before it is paused,
        // with delayReport false.
        reportCoursePlaybackProgress(delayReport = false)
        // The expectation is cleared before the pause, so onPaused accepts the pause instead of
        // calling play again.
        currentPlayerExpectedPlaying = false
        viewModel.pause()
        currentPlayerActualPlaying = false
        stopControlsAutoHide()
        stopCourseCoverHideFallback()
        stopProgressSync()
        playerController.pause()
    }

    override fun onResume() {
        super.onResume()
        // A login started by ensureLoggedIn is followed up here. The detail is reloaded once the
        // user is logged in; while they are not, or the capability cannot be resolved, the flag
        // stays set and every resume checks again.
        if (pendingLoginRefresh) {
            val authCapability = authCapability()
            if (authCapability != null && authCapability.isLoggedIn()) {
                pendingLoginRefresh = false
                viewModel.load(
                    courseId = readLongExtra("course_id"),
                    initialEpisodeId = readLongExtra("video_id"),
                )
            }
        }
        if (resumePlaybackOnForeground) {
            // Playback is resumed only through the view model here; this method makes no direct
            // play call on the player.
            resumePlaybackOnForeground = false
            viewModel.resumeFromBackground()
        }
    }

    override fun onDestroy() {
        // Teardown detaches the seek bar listener and the adapters, closes the sheet and cancels
        // all three jobs. Only then is the player released, followed by the view model's playback.
        binding.contentDetailCourseProgress.setOnSeekBarChangeListener(null)
        binding.contentDetailCourseEpisodeList.adapter = null
        binding.contentDetailCourseRecommendList.adapter = null
        binding.contentDetailCourseCommentList.adapter = null
        quickCommentDialog?.dismiss()
        quickCommentDialog = null
        stopControlsAutoHide()
        stopCourseCoverHideFallback()
        stopProgressSync()
        playerController.release()
        viewModel.releasePlayback()
        super.onDestroy()
    }

    internal fun render(state: CourseDetailUiState) {
        // Stored first, because the helpers called below read lastRenderedState instead of their
        // argument.
        lastRenderedState = state
        val hasError = state.errorMessage != null
        // Content shows only when the screen is neither loading nor failed. The panel and the
        // centre button also need visible controls and no completion overlay.
        val showContent = !state.loading && !hasError

        binding.contentDetailCourseLoading.isVisible = state.loading
        binding.contentDetailCourseError.isVisible = hasError
        binding.contentDetailCourseContent.isVisible = showContent
        binding.contentDetailCoursePlayerPanel.isVisible =
            showContent && playbackControlsVisible && !state.showCompletionRecommend
        binding.contentDetailCoursePlayCenter.isVisible =
            showContent && playbackControlsVisible && !state.showCompletionRecommend
        // The interaction bar and its divider show only when the policy is enabled and content is
        // visible.
        val interactionVisible = ContentDetailInteractionPolicy.isEnabled() && showContent
        binding.contentDetailCourseInteractionDivider.isVisible = interactionVisible
        binding.contentDetailCourseInteractionBar.isVisible = interactionVisible

        binding.contentDetailCourseError.text = state.errorMessage.orEmpty()
        binding.contentDetailCourseTitle.text = state.title
        // The meta line falls back to the author when the play count text is blank; a blank
        // summary falls back to the empty-introduction string.
        binding.contentDetailCourseMeta.text = state.playCountText.takeIf { it.isNotBlank() } ?: state.author
        binding.contentDetailCourseSummary.text = state.summary.takeIf { it.isNotBlank() }
            ?: getString(R.string.content_detail_course_introduction_empty)
        renderCourseCoverImage(state.coverUrl)
        // Tab content is redrawn on every state, because it reads episodes, comments and counts
        // from lastRenderedState.
        renderCourseTabContent()

        binding.contentDetailCoursePlayCenter.setImageResource(
            if (state.isPlaying) R.drawable.content_detail_ic_pause else R.drawable.content_detail_ic_play,
        )
        binding.contentDetailCoursePlayCenter.contentDescription =
            getString(if (state.isPlaying) R.string.content_detail_video_pause else R.string.content_detail_video_play)

        renderEpisodes(state)
        renderCompletionRecommend(state)
        // An error pauses the player, clears both flags, brings back the cover, hides the controls
        // and stops the timers. renderPlayer is skipped in that case.
        if (hasError) {
            playerController.pause()
            currentPlayerExpectedPlaying = false
            currentPlayerActualPlaying = false
            setCourseCoverVisible(true)
            playbackControlsVisible = false
            stopControlsAutoHide()
            stopProgressSync()
        } else {
            renderPlayer(state)
        }
        // These steps run after the player step, because renderPlayer can change the playing flags
        // and the cover visibility that they read.
        renderProgress(state)
        renderInteraction(state)
        renderCourseCover(state)
        scheduleInitialControlsHide(state)
        syncProgressWhenNeeded(state)
    }

    private fun renderInteraction(state: CourseDetailUiState) {
        // Icons follow the liked and favorited flags. Counts of zero or less show the action label
        // instead of a number.
        binding.contentDetailCourseLikeIcon.setImageResource(
            if (state.liked) R.drawable.content_detail_ic_like_selected else R.drawable.content_detail_ic_like_dark,
        )
        binding.contentDetailCourseFavoriteIcon.setImageResource(
            if (state.favorited) R.drawable.content_detail_ic_favorite_selected else R.drawable.content_detail_ic_favorite_dark,
        )
        binding.contentDetailCourseLikeCount.text = formatInteractionCount(
            count = state.likeCount,
            emptyText = getString(R.string.content_detail_video_like),
        )
        binding.contentDetailCourseFavoriteCount.text = formatInteractionCount(
            count = state.favoriteCount,
            emptyText = getString(R.string.content_detail_video_favorite),
        )
        binding.contentDetailCourseCommentCount.text = formatInteractionCount(
            count = state.commentCount,
            emptyText = getString(R.string.content_detail_video_comment),
        )
    }

    /** 目录与简介 Tab 固定添加，评论 Tab 仅在互动开启时添加。 */
    private fun setupCourseTabs() {
        binding.contentDetailCourseTab.apply {
            setBackgroundColor(Color.TRANSPARENT)
            // The explicit positions 0, 1 and 2 match the COURSE_TAB constants. The catalog tab is
            // added as selected, which agrees with the initial selectedCourseTab.
            addTab(
                newTab().setCustomView(
                    createCourseTabView(getString(R.string.content_detail_course_tab_catalog)),
                ),
                COURSE_TAB_CATALOG,
                true,
            )
            addTab(
                newTab().setCustomView(
                    createCourseTabView(getString(R.string.content_detail_course_tab_introduction)),
                ),
                COURSE_TAB_INTRODUCTION,
                false,
            )
            // Without the comment tab, COURSE_TAB_COMMENT has no tab, and selectCourseTab returns
            // early for it.
            if (ContentDetailInteractionPolicy.isEnabled()) {
                addTab(
                    newTab().setCustomView(
                        createCourseTabView(getString(R.string.content_detail_course_tab_comment)),
                    ),
                    COURSE_TAB_COMMENT,
                    false,
                )
            }
            // The listener is attached after the tabs are added, so adding the selected catalog
            // tab does not fire it. The initial styling comes from the updateCourseTabs call at
            // the end.
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    selectedCourseTab = tab.position
                    updateCourseTabs()
                    // Comments are requested every time the comment tab is selected, not only the
                    // first time.
                    if (ContentDetailInteractionPolicy.isEnabled() &&
                        selectedCourseTab == COURSE_TAB_COMMENT
                    ) {
                        viewModel.loadComments()
                    }
                    renderCourseTabContent()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    // Only restyles the tabs; the content is drawn by onTabSelected of the newly
                    // selected tab.
                    updateCourseTabs()
                }

                override fun onTabReselected(tab: TabLayout.Tab) = Unit
            })
        }
        updateCourseTabs()
    }

    /** Tab 使用透明背景的纯文本视图，目录 Tab 不加左右内边距。 */
    private fun createCourseTabView(title: String): AppCompatTextView {
        // The catalog tab is recognised by comparing its title with the catalog string.
        val isCatalogTab = title == getString(R.string.content_detail_course_tab_catalog)
        return AppCompatTextView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
            setBackgroundColor(Color.TRANSPARENT)
            text = title
            setTextSize(TypedValue.COMPLEX_UNIT_SP, COURSE_TAB_TEXT_SIZE_SP)
            gravity = Gravity.CENTER_VERTICAL
            includeFontPadding = true
            maxLines = 1
            // The dp constants are multiplied by the display density and truncated; 32 dp at
            // density 2.75 gives 88 px.
            minHeight = courseTabDimensionPx(COURSE_TAB_HEIGHT_DP)
            minWidth = 0
            setPadding(
                /* left = */ if (isCatalogTab) 0 else courseTabDimensionPx(COURSE_TAB_MARGIN_START_DP),
                /* top = */ 0,
                /* right = */ if (isCatalogTab) 0 else courseTabDimensionPx(COURSE_TAB_MARGIN_END_DP),
                /* bottom = */ 0,
            )
        }
    }

    private fun courseTabDimensionPx(valueDp: Int): Int =
        (valueDp * resources.displayMetrics.density).toInt()

    private fun courseDimensionPx(valueDp: Int): Int =
        (valueDp * resources.displayMetrics.density).toInt()

    private fun updateCourseTabs() {
        val tabLayout = binding.contentDetailCourseTab
        for (index in 0 until tabLayout.tabCount) {
            // Tabs whose custom view is not an AppCompatTextView are skipped. The selected tab
            // gets the action colour and bold text, and every other tab the secondary colour.
            val title = tabLayout.getTabAt(index)?.customView as? AppCompatTextView ?: continue
            val selected = index == selectedCourseTab
            title.setTextColor(
                getColor(
                    if (selected) R.color.content_detail_course_action
                    else R.color.content_detail_course_text_secondary,
                ),
            )
            title.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }

    private fun selectCourseTab(position: Int) {
        // Positions without a tab return early. Selecting the tab that is already selected would
        // only reach onTabReselected, which does nothing, so the content is drawn directly
        // instead.
        val tab = binding.contentDetailCourseTab.getTabAt(position) ?: return
        if (selectedCourseTab == position) {
            renderCourseTabContent()
            return
        }
        tab.select()
    }

    private fun renderCourseTabContent() {
        // The catalog shows its list only when episodes exist; otherwise the catalog empty view
        // shows.
        val showCatalog = selectedCourseTab == COURSE_TAB_CATALOG && lastRenderedState.episodes.isNotEmpty()
        val showIntroduction = selectedCourseTab == COURSE_TAB_INTRODUCTION
        val interactionEnabled = ContentDetailInteractionPolicy.isEnabled()
        // The comment list shows whenever comments exist, even during a reload. The loading view
        // shows while commentsLoading is true, and the empty view only once loading has finished
        // with no comments.
        val showComment = interactionEnabled && selectedCourseTab == COURSE_TAB_COMMENT && lastRenderedState.comments.isNotEmpty()
        val showEmpty = interactionEnabled &&
            selectedCourseTab == COURSE_TAB_COMMENT &&
            !lastRenderedState.commentsLoading &&
            lastRenderedState.comments.isEmpty()
        binding.contentDetailCourseEpisodeList.isVisible = showCatalog
        binding.contentDetailCourseCatalogEmpty.isVisible =
            selectedCourseTab == COURSE_TAB_CATALOG && lastRenderedState.episodes.isEmpty()
        binding.contentDetailCourseIntroductionScroll.isVisible = showIntroduction
        binding.contentDetailCourseCommentLayout.isVisible = showComment
        binding.contentDetailCourseCommentLoading.isVisible =
            interactionEnabled &&
                selectedCourseTab == COURSE_TAB_COMMENT &&
                lastRenderedState.commentsLoading
        binding.contentDetailCourseCommentEmpty.isVisible = showEmpty
        // The total and the adapter are updated even while another tab is shown, so switching to
        // comments shows current data.
        binding.contentDetailCourseCommentTotal.text =
            getString(R.string.content_detail_course_comment_count, lastRenderedState.commentCount)
        commentAdapter.submit(lastRenderedState.comments)
    }

    internal fun handleEffect(effect: CourseDetailEffect) {
        when (effect) {
            CourseDetailEffect.ShowCommentSuccess -> {
                // After a comment is posted, the screen switches to the comment tab and reloads
                // with forceRefresh set.
                showToast(R.string.content_detail_video_comment_success)
                selectCourseTab(COURSE_TAB_COMMENT)
                viewModel.loadComments(forceRefresh = true)
            }

            CourseDetailEffect.ShowLikeSyncFailed -> showToast(R.string.content_detail_video_like_sync_failed)
            CourseDetailEffect.ShowFavoriteSyncFailed -> showToast(R.string.content_detail_video_favorite_sync_failed)
            CourseDetailEffect.ShowQuickCommentLoadFailed -> showToast(R.string.content_detail_quick_comment_load_failed)
            CourseDetailEffect.ShowCommentSyncFailed -> showToast(R.string.content_detail_video_comment_sync_failed)
            is CourseDetailEffect.ShowQuickComments -> showQuickCommentDialog(effect.comments)
        }
    }

    private fun showQuickCommentDialog(comments: List<QuickCommentResp>) {
        // Effects can arrive while the activity is finishing; no sheet is shown then.
        if (isFinishing || isDestroyed) {
            return
        }
        // Entries without an id or with blank content are dropped. If none remain, a toast is
        // shown instead of the sheet.
        val commentList = comments.filter { it.id != null && !it.content.isNullOrBlank() }
        if (commentList.isEmpty()) {
            showToast(R.string.content_detail_quick_comment_empty)
            return
        }
        // Any open sheet is closed first, so at most one is tracked.
        quickCommentDialog?.dismiss()
        val dialog = BottomSheetDialog(this)
        quickCommentDialog = dialog
        val sheetBinding = ContentDetailDialogQuickCommentBinding.inflate(layoutInflater)
        // Choosing a comment closes the sheet before submitting it. The outcome comes back through
        // handleEffect.
        val adapter = QuickCommentAdapter { comment ->
            dialog.dismiss()
            viewModel.submitQuickComment(comment)
        }
        sheetBinding.contentDetailQuickCommentList.layoutManager = LinearLayoutManager(this)
        sheetBinding.contentDetailQuickCommentList.adapter = adapter
        sheetBinding.contentDetailQuickCommentLiveSwitch.isVisible = false
        adapter.submit(commentList)
        dialog.setContentView(sheetBinding.root)
        // On dismiss, the list adapter is detached. The field is cleared only if it still points
        // at this dialog, so an older sheet's dismissal cannot clear a newer one.
        dialog.setOnDismissListener {
            sheetBinding.contentDetailQuickCommentList.adapter = null
            if (quickCommentDialog === dialog) {
                quickCommentDialog = null
            }
        }
        dialog.show()
    }

    private fun renderEpisodes(state: CourseDetailUiState) {
        // The list is compared with ==, so an equal list at the same index is not sent to the
        // adapter again.
        if (renderedEpisodes == state.episodes && renderedEpisodeIndex == state.currentIndex) {
            return
        }
        renderedEpisodes = state.episodes
        renderedEpisodeIndex = state.currentIndex
        episodeAdapter.submit(state.episodes, state.currentIndex)
    }

    private fun renderPlayer(state: CourseDetailUiState) {
        // Without a current episode there is nothing to load or control.
        val currentEpisode = state.currentEpisode ?: return
        // The completion overlay pauses the player and stops the timers but keeps the episode
        // loaded, so the episode id check below still matches afterwards.
        if (state.showCompletionRecommend) {
            playerController.pause()
            currentPlayerExpectedPlaying = false
            currentPlayerActualPlaying = false
            stopCourseCoverHideFallback()
            stopProgressSync()
            return
        }

        // For a new episode, the timers stop and the flags are reset. The cover shows until frames
        // arrive, and the media is loaded with autoplay and the start position taken from the
        // state. The method returns early because setMediaUrl already carries the play state.
        if (currentPlayerEpisodeId != currentEpisode.episodeId) {
            stopProgressSync()
            stopCourseCoverHideFallback()
            currentPlayerEpisodeId = currentEpisode.episodeId
            currentPlayerExpectedPlaying = state.isPlaying
            currentPlayerActualPlaying = false
            setCourseCoverVisible(true)
            playerController.setMediaUrl(
                url = currentEpisode.mediaUrl,
                autoPlay = state.isPlaying,
                startPositionMs = state.playbackPositionMs,
            )
            return
        }

        // For the same episode, the player is commanded only when the wanted play state differs
        // from the last one requested. togglePlaybackByUser sets the flag before updating the view
        // model, so its own state change stops here.
        if (currentPlayerExpectedPlaying == state.isPlaying) return
        currentPlayerExpectedPlaying = state.isPlaying
        if (state.isPlaying) {
            // The player rewinds to 0 before playing when the state position is 0 and the player
            // sits at its end, as after completion.
            if (state.playbackPositionMs == 0L && isCurrentPlaybackAtEnd(state)) {
                playerController.seekTo(0L)
            }
            playerController.play()
        } else {
            currentPlayerActualPlaying = false
            stopCourseCoverHideFallback()
            stopProgressSync()
            playerController.pause()
        }
        showPlaybackControls()
    }

    private fun showPlaybackControls(scheduleAutoHide: Boolean = true) {
        // scheduleAutoHide false is passed during seek bar drags, which cancels any pending hide
        // so the controls stay up.
        playbackControlsVisible = true
        renderPlaybackControls(lastRenderedState)
        if (scheduleAutoHide) {
            scheduleControlsAutoHide()
        } else {
            stopControlsAutoHide()
        }
    }

    private fun renderPlaybackControls(state: CourseDetailUiState) {
        // Unlike render, this also toggles the video mask. The fullscreen button does not depend
        // on the controls flag: it shows whenever the episode has a non-blank media URL and the
        // overlay is off.
        val enabled = !state.loading &&
            state.errorMessage == null &&
            playbackControlsVisible &&
            !state.showCompletionRecommend
        binding.contentDetailCourseVideoMask.isVisible = enabled
        binding.contentDetailCoursePlayerPanel.isVisible = enabled
        binding.contentDetailCoursePlayCenter.isVisible = enabled
        binding.contentDetailCourseFullscreen.isVisible =
            state.currentEpisode != null &&
                !state.currentEpisode?.mediaUrl.isNullOrBlank() &&
                !state.showCompletionRecommend
    }

    private fun renderCourseCover(state: CourseDetailUiState) {
        // The cover shows only when its own flag is set and the completion overlay is off.
        binding.contentDetailCourseCover.isVisible = courseCoverVisible && !state.showCompletionRecommend
    }

    private fun renderCourseCoverImage(coverUrl: String?) {
        // The image is loaded only when the URL differs from the last one loaded.
        if (renderedCourseCoverUrl == coverUrl) return
        renderedCourseCoverUrl = coverUrl
        binding.contentDetailCourseCover.loadMedia(coverUrl)
    }

    private fun setCourseCoverVisible(visible: Boolean) {
        // Does nothing when unchanged. Hiding also cancels the fallback timer, since nothing is
        // left for it to do.
        if (courseCoverVisible == visible) return
        courseCoverVisible = visible
        if (!visible) {
            stopCourseCoverHideFallback()
        }
        renderCourseCover(lastRenderedState)
    }

    private fun scheduleCourseCoverHideFallback() {
        // Started on each real play while the cover shows; a job that is still active is not
        // restarted. After 1 s it hides the cover if the player is still actually playing and the
        // last rendered state has no error, covering the case where onReadyForDisplay has not come
        // yet.
        if (!courseCoverVisible || coverHideFallbackJob?.isActive == true) return
        coverHideFallbackJob = lifecycleScope.launch {
            delay(COVER_HIDE_FALLBACK_DELAY_MS)
            if (currentPlayerActualPlaying && lastRenderedState.errorMessage == null) {
                setCourseCoverVisible(false)
            }
        }
    }

    private fun stopCourseCoverHideFallback() {
        coverHideFallbackJob?.cancel()
        coverHideFallbackJob = null
    }

    private fun scheduleInitialControlsHide(state: CourseDetailUiState) {
        // Called on every render, but it starts a timer only when none is running, so frequent
        // state updates do not keep postponing the hide.
        if (!state.loading &&
            state.errorMessage == null &&
            state.currentEpisode != null &&
            playbackControlsVisible &&
            controlsAutoHideJob?.isActive != true
        ) {
            scheduleControlsAutoHide()
        }
    }

    private fun scheduleControlsAutoHide() {
        // The previous timer is cancelled, so each interaction gives a full 2 s before the mask,
        // panel and centre button hide.
        stopControlsAutoHide()
        controlsAutoHideJob = lifecycleScope.launch {
            delay(CONTROLS_AUTO_HIDE_DELAY_MS)
            playbackControlsVisible = false
            renderPlaybackControls(lastRenderedState)
        }
    }

    private fun stopControlsAutoHide() {
        controlsAutoHideJob?.cancel()
        controlsAutoHideJob = null
    }

    private fun renderProgress(state: CourseDetailUiState) {
        // Both values are capped at Int.MAX_VALUE, and the thumb is clamped to the duration: a
        // position of 5000 ms with a duration of 3000 ms sets the progress to 3000.
        val durationInt = state.durationMs.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        val positionInt = state.playbackPositionMs.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        binding.contentDetailCourseProgress.max = durationInt
        if (!trackingProgress) {
            binding.contentDetailCourseProgress.progress = positionInt.coerceIn(0, durationInt)
        }
        binding.contentDetailCourseCurrentTime.text = formatPlaybackTime(state.playbackPositionMs)
        binding.contentDetailCourseDurationTime.text = formatPlaybackTime(state.durationMs)
    }

    /** 仅在播放器实际播放且 ViewModel 状态为播放中时启动进度同步，否则停止。 */
    private fun syncProgressWhenNeeded(state: CourseDetailUiState) {
        if (currentPlayerActualPlaying && state.isPlaying && state.currentEpisode != null && state.errorMessage == null) {
            startProgressSync()
        } else {
            stopProgressSync()
        }
    }

    private fun togglePlaybackByUser() {
        // Reads the view model's current value rather than lastRenderedState, so a tap made just
        // after a state change sees that change.
        val state = viewModel.uiState.value
        if (state.errorMessage != null || state.currentEpisode == null) return
        val targetPlaying = !state.isPlaying
        // The flag is set before setPlaying, so when the new state renders, renderPlayer finds
        // nothing left to do and the player is commanded only here.
        currentPlayerExpectedPlaying = targetPlaying
        viewModel.setPlaying(targetPlaying)
        if (targetPlaying) {
            // A position at or past the duration rewinds to 0 first, so a finished episode
            // restarts from the beginning.
            if (isCurrentPlaybackAtEnd(state)) {
                playerController.seekTo(0L)
            }
            playerController.play()
        } else {
            currentPlayerActualPlaying = false
            stopProgressSync()
            playerController.pause()
        }
    }

    private fun renderCompletionRecommend(state: CourseDetailUiState) {
        binding.contentDetailCourseRecommendOverlay.isVisible = state.showCompletionRecommend
        // Leaving the overlay empties the adapter; entering it submits the recommendations from
        // the state.
        if (!state.showCompletionRecommend) {
            completionRecommendAdapter.submit(emptyList())
            return
        }
        completionRecommendAdapter.submit(state.completionRecommendations)
    }

    private fun openRecommendCourse(item: CourseRecommendUiModel) {
        if (item.courseId <= 0L) return
        // Opens another course detail through the same route and finishes this screen only when
        // navigation was accepted; if it was not, the user stays here.
        val accepted = Aster.build("/content_detail/course_detail")
            .putLong("course_id", item.courseId)
            .navigate(this)
        if (accepted) {
            finish()
        }
    }

    private fun launchFullscreenPlayback() {
        val state = lastRenderedState
        // Fullscreen needs a current episode, a course id, no error and a non-blank media URL;
        // otherwise the method returns without doing anything.
        val currentEpisode = state.currentEpisode ?: return
        val courseId = state.courseId ?: return
        if (state.errorMessage != null || currentEpisode.mediaUrl.isNullOrBlank()) return

        // The player's live position is preferred when it is above zero; otherwise the last state
        // position is used.
        val currentProgressMs = playerController.currentPositionMs()?.takeIf { it > 0L }
            ?: state.playbackPositionMs
        // Every episode becomes a playlist item. The current episode carries the live position and
        // the others keep their stored progress. The course title, like and favorite flags and the
        // counts are copied onto every item.
        val request = VideoFullscreenRequest(
            currentVideoId = currentEpisode.episodeId,
            progressMs = currentProgressMs,
            selectedQuality = VideoQuality.SUPER_HIGH,
            playlist = state.episodes.map { episode ->
                VideoFullscreenItem(
                    videoId = episode.episodeId,
                    title = episode.title,
                    videoUrl480p = episode.mediaUrl,
                    videoUrl720p = episode.mediaUrl,
                    progressMs = if (episode.episodeId == currentEpisode.episodeId) {
                        currentProgressMs
                    } else {
                        episode.progressMs
                    },
                    durationMs = episode.durationMs,
                    collectionId = null,
                    collectionTitle = state.title,
                    position = episode.sort,
                    liked = state.liked,
                    favorited = state.favorited,
                    likeCount = state.likeCount,
                    favoriteCount = state.favoriteCount,
                    commentCount = state.commentCount,
                )
            },
            courseId = courseId,
        )
        // Auto-resume is cancelled so that onResume does nothing on return, and restarting is left
        // to handleFullscreenResult. Progress is reported before the player and the view model are
        // paused.
        resumePlaybackOnForeground = false
        currentPlayerExpectedPlaying = false
        currentPlayerActualPlaying = false
        stopProgressSync()
        reportCoursePlaybackProgress(delayReport = false)
        playerController.pause()
        viewModel.pause()
        fullscreenLauncher.launch(VideoFullscreenPlayActivity.buildIntent(this, request))
    }

    private fun handleFullscreenResult(result: ActivityResult) {
        // Only RESULT_OK with a non-blank JSON extra that Gson can parse is applied; anything else
        // leaves the portrait state unchanged.
        if (result.resultCode != RESULT_OK) return
        val resultJson = result.data?.getStringExtra("content_detail_extra_fullscreen_result").orEmpty()
        if (resultJson.isBlank()) return
        val fullscreenResult = runCatching {
            Gson().fromJson(resultJson, VideoFullscreenResult::class.java)
        }.getOrNull() ?: return
        // Clearing the episode id makes the next renderPlayer call setMediaUrl, even for the same
        // episode, with the position the view model takes from the result.
        currentPlayerEpisodeId = null
        currentPlayerExpectedPlaying = true
        currentPlayerActualPlaying = false
        viewModel.applyFullscreenPlaybackResult(
            episodeId = fullscreenResult.videoId,
            progressMs = fullscreenResult.progressMs,
            replayFromStart = fullscreenResult.shouldReplayOnPortrait,
            completed = fullscreenResult.completed,
            liked = fullscreenResult.liked,
            favorited = fullscreenResult.favorited,
            likeCount = fullscreenResult.likeCount,
            favoriteCount = fullscreenResult.favoriteCount,
            commentCount = fullscreenResult.commentCount,
            playlist = fullscreenResult.playlist,
        )
        showPlaybackControls()
        // Login and comment requests made in fullscreen are posted to the root view, so they run
        // after this result handling has finished.
        if (ContentDetailInteractionPolicy.isEnabled() && fullscreenResult.openLoginOnPortrait) {
            binding.root.post { ensureLoggedIn() }
        }
        if (ContentDetailInteractionPolicy.isEnabled() && fullscreenResult.openCommentOnPortrait) {
            binding.root.post {
                if (ensureLoggedIn()) {
                    viewModel.loadQuickComments()
                }
            }
        }
    }

    /** 以 1 秒周期向 ViewModel 推送播放器当前的进度与时长。 */
    private fun startProgressSync() {
        // An active job is kept, so repeated calls from callbacks and renders never start a second
        // loop. The first push comes one interval after the start.
        if (progressSyncJob?.isActive == true) return
        progressSyncJob = lifecycleScope.launch {
            while (isActive) {
                delay(PROGRESS_SYNC_INTERVAL_MS)
                viewModel.onPlayerProgress(
                    positionMs = playerController.currentPositionMs(),
                    durationMs = playerController.currentDurationMs(),
                )
            }
        }
    }

    private fun stopProgressSync() {
        progressSyncJob?.cancel()
        progressSyncJob = null
    }

    private fun reportCoursePlaybackProgress(delayReport: Boolean) {
        val state = lastRenderedState
        // Nothing is reported without a current episode or when the last rendered state has an
        // error.
        state.currentEpisode ?: return
        if (state.errorMessage != null) return
        // The player's position and duration are used when above zero; otherwise the state values
        // are used, so a player that has not loaded yet still reports the last known progress.
        val positionMs = playerController.currentPositionMs()?.takeIf { it > 0L }
            ?: state.playbackPositionMs
        val durationMs = playerController.currentDurationMs()?.takeIf { it > 0L }
            ?: state.durationMs
        viewModel.reportCurrentEpisodeProgress(
            positionMs = positionMs,
            durationMs = durationMs,
            delayReport = delayReport,
        )
    }

    private fun isCurrentPlaybackAtEnd(state: CourseDetailUiState): Boolean {
        // The duration comes from the player when positive, otherwise from the state, and a
        // non-positive duration never counts as finished. With a duration of 60000 ms, a player
        // position of 59990 and a state position of 60000, the larger value 60000 reaches the end.
        val safeDurationMs = playerController.currentDurationMs()?.takeIf { it > 0L }
            ?: state.durationMs
        if (safeDurationMs <= 0L) return false

        val playerPositionMs = playerController.currentPositionMs()
        val safePositionMs = maxOf(playerPositionMs, state.playbackPositionMs)
        return safePositionMs >= safeDurationMs
    }

    private fun formatPlaybackTime(timeMs: Long): String {
        // Negative times show as zero. 3725000 ms gives 3725 s, which is hours 1, minutes 2 and
        // seconds 5, shown as "1:02:05"; 65000 ms gives "01:05".
        val totalSeconds = (timeMs.coerceAtLeast(0L) / 1000).toLong()
        val hours = totalSeconds / SECONDS_PER_HOUR
        val minutes = totalSeconds % SECONDS_PER_HOUR / SECONDS_PER_MINUTE
        val seconds = totalSeconds % SECONDS_PER_MINUTE
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    private fun readLongExtra(name: String): Long {
        // A Long extra is read first. If it is missing or not positive, the Int extra is read
        // instead: an id stored as Int 42 is read through getLongExtra as 0, then through
        // getIntExtra as 42.
        val longValue = intent.getLongExtra(name, 0L)
        return if (longValue > 0L) longValue else intent.getIntExtra(name, 0).toLong()
    }

    /** 未登录时记录待刷新标记并拉起登录，回到当前页时重新请求详情。 */
    private fun ensureLoggedIn(): Boolean {
        val authCapability = authCapability()
        // When the capability cannot be resolved, the flag is still set and false is returned, but
        // no login screen is started.
        if (authCapability?.isLoggedIn() == true) return true
        pendingLoginRefresh = true
        // startLogin runs in a coroutine tied to this activity's lifecycle.
        lifecycleScope.launch {
            authCapability?.startLogin(this@CourseDetailActivity)
        }
        return false
    }

    /**
     * A failure to resolve the capability becomes null, which callers treat as logged out.
     */
    private fun authCapability() = runCatching { Aster.resolve(AuthCapability::class.java) }.getOrNull()

    private fun formatInteractionCount(count: Int, emptyText: String): String {
        // Counts of zero or less show the label. Below 10000 the plain number shows; above that,
        // one decimal and the unit string are used: 12345 gives "1.2" plus the unit.
        if (count <= 0) return emptyText
        return if (count < TEN_THOUSAND) {
            count.toString()
        } else {
            String.format("%.1f%s", count / 10_000.0, getString(R.string.content_detail_count_ten_thousand_unit))
        }
    }

    private fun showToast(messageResId: Int) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show()
    }

    private companion object {
        /**
         * The progress sync interval and the cover fallback delay are both 1 s; the controls hide
         * 2 s after the last interaction.
         */
        private const val PROGRESS_SYNC_INTERVAL_MS = 1_000L
        private const val CONTROLS_AUTO_HIDE_DELAY_MS = 2_000L
        private const val COVER_HIDE_FALLBACK_DELAY_MS = 1_000L
        private const val SECONDS_PER_MINUTE = 60L
        private const val SECONDS_PER_HOUR = 3_600L
        private const val TEN_THOUSAND = 10_000
        /**
         * These must match the positions passed to addTab. Index 2 exists only when interactions
         * are enabled.
         */
        private const val COURSE_TAB_CATALOG = 0
        private const val COURSE_TAB_INTRODUCTION = 1
        private const val COURSE_TAB_COMMENT = 2
        private const val COURSE_RECOMMEND_ITEM_SPACE_DP = 12
        private const val COURSE_TAB_HEIGHT_DP = 32
        private const val COURSE_TAB_MARGIN_START_DP = 18
        private const val COURSE_TAB_MARGIN_END_DP = 4
        private const val COURSE_TAB_TEXT_SIZE_SP = 18f
    }
}
