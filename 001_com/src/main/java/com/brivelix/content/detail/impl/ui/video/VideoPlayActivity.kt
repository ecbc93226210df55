/*
 * Runs a vertically paged video screen that mirrors VideoPlayViewModel state onto its views and a
 * single shared VolcVideoPlayerController. onCreate starts the load, and while the screen is
 * STARTED each emitted state goes through render, which updates the views, the pager and the live
 * comments. render drives the player only when the pager already shows the current index and the
 * page adapter has attached that video's surface. Player callbacks flow back into the view model,
 * guarded by two flags: what the activity wants the player to do and what the player last
 * reported. The collection sheet, quick comment sheet and fullscreen activity pause playback and
 * decide afterwards whether to resume.
 */
package com.brivelix.content.detail.impl.ui.video

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.common.ui.CommonActivity
import com.brivelix.content.detail.impl.ContentDetailInteractionPolicy
import com.brivelix.content.detail.impl.R
import com.brivelix.content.detail.impl.databinding.ContentDetailActivityVideoPlayBinding
import com.brivelix.content.detail.impl.databinding.ContentDetailDialogQuickCommentBinding
import com.brivelix.content.detail.impl.databinding.ContentDetailDialogVideoCollectionBinding
import com.brivelix.content.detail.impl.model.state.VideoPlayUiState
import com.brivelix.content.detail.impl.model.state.VideoQuality
import com.brivelix.content.detail.impl.model.transmit.resp.QuickCommentResp
import com.brivelix.content.detail.impl.player.VolcVideoPlayerController
import com.brivelix.content.detail.impl.ui.setDebouncedClickListener
import com.brivelix.content.detail.impl.viewmodel.VideoPlayEffect
import com.brivelix.content.detail.impl.viewmodel.VideoPlayViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Click handlers, player callbacks and posted tasks all read lastRenderedState rather than a
 * passed state, so they act on the most recent emission even when it arrives between renders.
 */
internal class VideoPlayActivity : CommonActivity<VideoPlayViewModel>() {

    override val viewModel: VideoPlayViewModel by viewModels()

    override fun isStatusBarForegroundDark(): Boolean = false

    override fun isNavigationBarForegroundDark(): Boolean = false

    private lateinit var binding: ContentDetailActivityVideoPlayBinding
    private lateinit var playerController: VolcVideoPlayerController
    private lateinit var liveCommentBinder: VideoLiveCommentBinder
    /**
     * Each page reports its render view here. A null view clears the player surface only if that
     * page belonged to the active video. Example: swiping from video 5 to 6, page 6 attaches first
     * (active becomes 6), then page 5 detaches with null; since 5 is not 6, the new surface is
     * kept.
     */
    private val videoPageAdapter = VideoPageAdapter(
        onShowControls = { showPlaybackControls() },
        onActiveSurfaceChanged = { videoId, renderView ->
            if (renderView == null) {
                if (activeSurfaceVideoId == videoId) {
                    activeSurfaceVideoId = null
                    playerController.attachSurface(null)
                }
            } else {
                activeSurfaceVideoId = videoId
                playerController.attachSurface(renderView)
                // render skips the player while the surface is missing, so the last snapshot is
                // replayed once a surface arrives.
                renderPlayerIfReady(lastRenderedState)
            }
        },
    )
    /**
     * Runs for user swipes and for programmatic setCurrentItem calls alike, and reports the new
     * index to the view model.
     */
    private val videoPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            viewModel.onPageSelected(position)
            showPlaybackControls()
        }
    }
    /**
     * Registered as a field initializer, before the activity starts, as the Activity Result API
     * requires.
     */
    private val fullscreenLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleFullscreenResult(result)
        }

    /**
     * Holds an empty default state until the first emission; every read of it outside render sees
     * the latest rendered snapshot.
     */
    private var lastRenderedState = VideoPlayUiState()

    /**
     * Lazy because the activity context is not attached yet when field initializers run.
     */
    private val liveCommentPreferences by lazy {
        getSharedPreferences(LIVE_COMMENT_PREFS_NAME, MODE_PRIVATE)
    }

    /**
     * Together with currentPlayerMediaUrl this identifies the media last handed to the player;
     * renderPlayer reloads only when either one differs, and handleFullscreenResult resets both to
     * force a reload.
     */
    private var currentPlayerVideoId: Long? = null

    private var currentPlayerMediaUrl: String = ""

    /**
     * Video id whose live comments were last requested, so render reloads them only when the
     * current video changes.
     */
    private var liveCommentVideoId: Long? = null

    /**
     * Cover state for the current page only, passed to the adapter on every submit.
     */
    private var currentVideoCoverVisible: Boolean = true

    /**
     * Set when a login flow is started; onResume refreshes like and favorite state once the user
     * is logged in.
     */
    private var pendingLoginRefresh = false

    private var controlsAutoHideJob: Job? = null

    private var coverHideFallbackJob: Job? = null

    /**
     * Id of the video whose render view is attached to the player; it is compared with the state's
     * current id before the player is driven.
     */
    private var activeSurfaceVideoId: Long? = null

    private var progressSyncJob: Job? = null

    /**
     * Captured in onPause from the player's reported state, before the flags are cleared, and
     * consumed once in onResume.
     */
    private var resumePlaybackOnForeground = false

    /**
     * What the activity wants the player to do; player callbacks that disagree with it are
     * corrected instead of being reported.
     */
    private var currentPlayerExpectedPlaying = false

    /**
     * What the player last reported; progress polling, the cover fallback and live comment
     * scrolling depend on it.
     */
    private var currentPlayerActualPlaying = false

    private var playbackControlsVisible = true

    /**
     * True while the user drags the seek bar, so renderProgress does not move the thumb under the
     * finger.
     */
    private var trackingProgress = false

    private var collectionDialog: BottomSheetDialog? = null

    /**
     * Whether playback was running when the collection sheet opened; it is cleared if a different
     * video was picked.
     */
    private var resumeAfterCollectionDialog = false

    private var collectionDialogVideoSelected = false

    private var quickCommentDialog: BottomSheetDialog? = null

    /**
     * Whether playback was running when the quick comment flow started; it is reset on the first
     * resume, so several resume paths restart playback only once.
     */
    private var resumeAfterQuickComment = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContentDetailActivityVideoPlayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        configureWindowInsets()
        liveCommentBinder = VideoLiveCommentBinder(
            recyclerView = binding.contentDetailVideoLiveComments,
            lifecycleScope = lifecycleScope,
        )
        // The binder gets the screen height in pixels before any comments are rendered.
        liveCommentBinder.init(resources.displayMetrics.heightPixels)
        // Seeds the view model from the stored preference before collection starts, so the
        // preference check at the top of render does not bounce the first state.
        viewModel.setLiveCommentsEnabled(readLiveCommentsEnabled())

        playerController = VolcVideoPlayerController(
            context = this,
            listener = object : VolcVideoPlayerController.Listener {
                override fun onPrepared(durationMs: Long) {
                    // When the view model answers true, the prepared media is restarted at
                    // position zero.
                    if (viewModel.onPlayerPrepared(durationMs)) {
                        playerController.seekTo(0L)
                    }
                }

                override fun onPlaying() {
                    // The player started although the activity wants it paused. It is paused again
                    // and the view model is not told, so the state stays paused.
                    if (!currentPlayerExpectedPlaying) {
                        currentPlayerActualPlaying = false
                        stopProgressSync()
                        playerController.pause()
                        return
                    }
                    currentPlayerActualPlaying = true
                    viewModel.onPlayerPlaying()
                    // Arms a one second fallback that hides the cover if onReadyForDisplay never
                    // arrives.
                    scheduleVideoCoverHideFallback()
                    startProgressSync()
                }

                override fun onPaused(positionMs: Long, durationMs: Long) {
                    // A pause the activity did not ask for is undone by playing again, so the view
                    // model only sees requested pauses.
                    if (currentPlayerExpectedPlaying) {
                        playerController.play()
                        return
                    }
                    currentPlayerActualPlaying = false
                    stopProgressSync()
                    viewModel.onPlayerPaused(positionMs, durationMs)
                }

                override fun onBuffering(buffering: Boolean) {
                    viewModel.onPlayerBuffering(buffering)
                }

                override fun onReadyForDisplay() {
                    // Hides the current page's cover as soon as the first frame is ready; this
                    // also cancels the fallback timer.
                    setCurrentVideoCoverVisible(false)
                }

                override fun onCompleted(durationMs: Long) {
                    // The flag is true when a current video exists and the following index is
                    // either out of range or locked. In that case the same video loops from zero.
                    // Example: with 3 videos at index 2, getOrNull(3) is null, so it replays; at
                    // index 0 with an unlocked video 1, it stays false and the outcome is left to
                    // onPlayerCompleted.
                    val state = lastRenderedState
                    val hasNextVideo = if (state.currentVideo == null) {
                        false
                    } else {
                        val nextVideo = state.videos.getOrNull(state.currentIndex + 1)
                        nextVideo == null || nextVideo.locked
                    }
                    // Flags and polling are cleared before the view model hears of completion, so
                    // any state it emits sees a stopped player.
                    currentPlayerActualPlaying = false
                    stopProgressSync()
                    viewModel.onPlayerCompleted(durationMs)
                    if (hasNextVideo) {
                        // Expected playing is set before play so that the following onPlaying
                        // callback is accepted rather than paused.
                        currentPlayerExpectedPlaying = true
                        playerController.seekTo(0L)
                        playerController.play()
                        showPlaybackControls()
                    }
                }

                override fun onError(reason: String) {
                    currentPlayerActualPlaying = false
                    // Shows the cover again so the page does not keep a stale or black frame while
                    // the error is displayed.
                    setCurrentVideoCoverVisible(true)
                    stopProgressSync()
                    viewModel.onPlayerError(reason)
                }
            },
        )

        binding.contentDetailVideoPager.adapter = videoPageAdapter
        binding.contentDetailVideoPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        binding.contentDetailVideoPager.registerOnPageChangeCallback(videoPageChangeCallback)
        binding.contentDetailVideoBack.setDebouncedClickListener {
            finish()
        }
        binding.contentDetailVideoCollectionEntry.setDebouncedClickListener {
            showCollectionDialog(lastRenderedState)
        }
        binding.contentDetailVideoQuality.setDebouncedClickListener {
            switchVideoQuality()
        }
        binding.contentDetailVideoFullscreen.setDebouncedClickListener {
            launchFullscreenPlayback()
        }
        binding.contentDetailVideoPlayPanel.setDebouncedClickListener {
            togglePlaybackByUser()
        }
        binding.contentDetailVideoPlayAction.setDebouncedClickListener {
            togglePlaybackByUser()
        }
        binding.contentDetailVideoLike.setDebouncedClickListener {
            if (ContentDetailInteractionPolicy.isEnabled() && ensureLoggedIn()) {
                viewModel.toggleLike()
            }
        }
        binding.contentDetailVideoFavorite.setDebouncedClickListener {
            if (ContentDetailInteractionPolicy.isEnabled() && ensureLoggedIn()) {
                viewModel.toggleFavorite()
            }
        }
        binding.contentDetailVideoComment.setDebouncedClickListener {
            if (ContentDetailInteractionPolicy.isEnabled()) {
                openQuickCommentFromPortrait()
            }
        }
        // User drags update the view model position live so the time labels follow, but the player
        // seeks only on release; auto-hide is suspended during the drag.
        binding.contentDetailVideoProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    showPlaybackControls(autoHide = false)
                    viewModel.seekTo(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                trackingProgress = true
                showPlaybackControls(autoHide = false)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                trackingProgress = false
                // A null seek bar returns early, leaving both the player and the state untouched.
                val progressMs = seekBar?.progress?.toLong() ?: return
                playerController.seekTo(progressMs)
                viewModel.seekTo(progressMs)
                // Releasing the thumb always resumes playback, even if the video was paused before
                // the drag.
                currentPlayerExpectedPlaying = true
                viewModel.setPlaying(true)
                playerController.play()
                showPlaybackControls()
            }
        })

        // Both collectors stop below STARTED, so render and effects never touch views or the
        // player while the activity is stopped, and they restart on each return to STARTED.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect(::render)
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.effects.collect(::handleEffect)
            }
        }
        // Missing numeric extras arrive as 0 through readLongExtra.
        viewModel.load(
            entryMode = readEntryMode(),
            videoId = readLongExtra("video_id"),
            collectionId = readLongExtra("collection_id"),
            articleId = readLongExtra("article_id"),
            feedVideoIds = readFeedVideoIds(),
        )
    }

    private fun configureWindowInsets() {
        // The layout's own bottom padding is captured once, so repeated inset passes add to the
        // original value instead of stacking. Example: a 16px base and a 48px navigation bar give
        // 64px on every dispatch.
        val bottomPanelBasePaddingBottom = binding.contentDetailVideoBottomPanel.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentDetailVideoRoot) { _, insets ->
            val systemBarInsets = insets.getInsets(
                WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.displayCutout(),
            )
            binding.contentDetailVideoBottomPanel.updatePadding(
                bottom = bottomPanelBasePaddingBottom + systemBarInsets.bottom,
            )
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Forces an inset pass even if the root is already attached.
        ViewCompat.requestApplyInsets(binding.contentDetailVideoRoot)
    }

    override fun onPause() {
        super.onPause()
        // Remembers whether the player was really playing, unless the activity is going away,
        // before the flags below are cleared.
        resumePlaybackOnForeground = currentPlayerActualPlaying && !isFinishing && !isDestroyed
        // Reported before pausing so the player's live position is used rather than the last
        // polled value.
        reportPlaybackProgressBeforePause()
        currentPlayerExpectedPlaying = false
        viewModel.pause()
        currentPlayerActualPlaying = false
        stopControlsAutoHide()
        stopCoverHideFallback()
        stopProgressSync()
        liveCommentBinder.setScrollPaused(true)
        playerController.pause()
    }

    override fun onResume() {
        super.onResume()
        if (resumePlaybackOnForeground) {
            resumePlaybackOnForeground = false
            viewModel.resumeFromBackground()
        }
        // Live comments stay still unless the last rendered state is playing.
        liveCommentBinder.setScrollPaused(!lastRenderedState.isPlaying)
        // After a login started by ensureLoggedIn, like and favorite state is refreshed once the
        // user comes back logged in.
        if (ContentDetailInteractionPolicy.isEnabled() && pendingLoginRefresh && authCapability()?.isLoggedIn() == true) {
            pendingLoginRefresh = false
            viewModel.refreshCurrentVideoInteraction()
        }
    }

    override fun onDestroy() {
        // Dialogs are dismissed first, so their dismiss listeners run while the view model and
        // player still exist.
        collectionDialog?.dismiss()
        collectionDialog = null
        quickCommentDialog?.dismiss()
        quickCommentDialog = null
        binding.contentDetailVideoProgress.setOnSeekBarChangeListener(null)
        binding.contentDetailVideoPager.unregisterOnPageChangeCallback(videoPageChangeCallback)
        binding.contentDetailVideoPager.adapter = null
        stopControlsAutoHide()
        stopCoverHideFallback()
        stopProgressSync()
        liveCommentBinder.release()
        // The player is released only after the pager, listeners and timers are detached, and
        // before super.onDestroy.
        playerController.release()
        viewModel.releasePlayback()
        super.onDestroy()
    }

    /**
     * 播放器生命周期在此处和 VideoPlayViewModel 进行桥接。
     */
    internal fun render(state: VideoPlayUiState) {
        lastRenderedState = state
        // If the stored preference differs from the state, the preference is pushed to the view
        // model and this render stops. The next emission carries the matching value and renders
        // fully. Example: state true with preference false calls setLiveCommentsEnabled(false) and
        // returns.
        val liveCommentsEnabled = readLiveCommentsEnabled()
        if (state.liveCommentsEnabled != liveCommentsEnabled) {
            viewModel.setLiveCommentsEnabled(liveCommentsEnabled)
            return
        }
        val error = state.errorMessage
        binding.contentDetailVideoLoading.isVisible = state.loading
        binding.contentDetailVideoError.isVisible = error != null
        binding.contentDetailVideoPager.isVisible = !state.loading && error == null
        binding.contentDetailVideoStatusBarSpacer.isVisible = !state.loading
        binding.contentDetailVideoTopBar.isVisible = !state.loading
        binding.contentDetailVideoQuality.isVisible = error == null && state.showQualityButton
        binding.contentDetailVideoBottomPanel.isVisible = error == null
        binding.contentDetailVideoInteractionBar.isVisible = ContentDetailInteractionPolicy.isEnabled() && !state.loading && error == null
        binding.contentDetailVideoPlayPanel.isVisible = shouldShowPlayPanel(state)
        binding.contentDetailVideoError.text = error.orEmpty()

        // Pages are submitted before the pager is moved, so the target index exists in the
        // adapter.
        renderVideoPages(state)
        // The result is false when the pager had to jump; the player is then held paused until the
        // posted renderPlayerIfReady runs.
        val pagerSynced = syncPagerPositionIfNeeded(state)
        binding.contentDetailVideoPager.isUserInputEnabled = state.supportsVerticalSwipe

        val video = state.currentVideo
        syncLiveCommentsForCurrentVideo(state)
        if (error != null) {
            playerController.pause()
            currentPlayerExpectedPlaying = false
            currentPlayerActualPlaying = false
            setCurrentVideoCoverVisible(true)
            playbackControlsVisible = false
            stopControlsAutoHide()
            renderVideoPages(state)
            stopProgressSync()
        } else if (pagerSynced && isCurrentSurfaceReady(state)) {
            renderPlayer(state)
        } else {
            // With expected playing cleared, the next renderPlayer call sees a mismatch with
            // state.isPlaying and calls play once the surface is ready.
            currentPlayerExpectedPlaying = false
            currentPlayerActualPlaying = false
            setCurrentVideoCoverVisible(true)
            stopProgressSync()
            playerController.pause()
        }
        binding.contentDetailVideoTitle.text = video?.title.orEmpty()
        binding.contentDetailVideoMeta.text = video?.publishTime.orEmpty()
        binding.contentDetailVideoLikeIcon.setImageResource(
            if (video?.liked == true) {
                R.drawable.content_detail_ic_like_selected
            } else {
                R.drawable.content_detail_ic_like
            },
        )
        binding.contentDetailVideoFavoriteIcon.setImageResource(
            if (video?.favorited == true) {
                R.drawable.content_detail_ic_favorite_selected
            } else {
                R.drawable.content_detail_ic_favorite
            },
        )
        binding.contentDetailVideoLikeCount.text = video?.likeCountText(
            emptyText = getString(R.string.content_detail_video_like),
            tenThousandUnit = getString(R.string.content_detail_count_ten_thousand_unit),
        ) ?: getString(R.string.content_detail_video_like)
        binding.contentDetailVideoFavoriteCount.text = video?.favoriteCountText(
            emptyText = getString(R.string.content_detail_video_favorite),
            tenThousandUnit = getString(R.string.content_detail_count_ten_thousand_unit),
        ) ?: getString(R.string.content_detail_video_favorite)
        binding.contentDetailVideoCommentCount.text = video?.commentCountText(
            emptyText = getString(R.string.content_detail_video_comment),
            tenThousandUnit = getString(R.string.content_detail_count_ten_thousand_unit),
        ) ?: getString(R.string.content_detail_video_comment)
        binding.contentDetailVideoLike.isEnabled = !state.interactionLoading
        binding.contentDetailVideoFavorite.isEnabled = !state.interactionLoading
        binding.contentDetailVideoComment.isEnabled = !state.interactionLoading && !state.quickCommentsLoading
        // Fullscreen is offered only outside "video_article" entry and when the selected quality
        // has a non-blank URL; launchFullscreenPlayback repeats the same checks.
        binding.contentDetailVideoFullscreen.isVisible =
            state.entryMode != "video_article" &&
                video != null &&
                video.mediaUrl(state.selectedQuality).isNotBlank()
        renderQuality(state)
        renderCollectionEntry(state)
        renderProgress(state)
        renderPlayPanel(state)
        renderLiveComments(state)
        // Renders only start the hide timer when none is pending, so frequent emissions do not
        // keep postponing it.
        scheduleInitialControlsHide(state)

        // Progress polling is reconciled only once the pager is in place; otherwise the posted
        // render handles it.
        if (pagerSynced) {
            syncProgressWhenNeeded(state)
        }
    }

    private fun renderPlayerIfReady(state: VideoPlayUiState) {
        // Shared by the surface callback and the post after a pager jump; both can fire while
        // loading, on error, or before the surface matches, and all of these return.
        if (state.loading || state.errorMessage != null || !isCurrentSurfaceReady(state)) {
            return
        }
        // Also does nothing if the pager has not yet reached the state's index.
        if (binding.contentDetailVideoPager.currentItem == state.currentIndex) {
            renderPlayer(state)
            syncProgressWhenNeeded(state)
        }
    }

    private fun isCurrentSurfaceReady(state: VideoPlayUiState): Boolean {
        // A state without a current video never counts as ready.
        val currentVideoId = state.currentVideoId ?: return false
        return activeSurfaceVideoId == currentVideoId
    }

    private fun syncPagerPositionIfNeeded(state: VideoPlayUiState): Boolean {
        // An index outside the list, including any index when the list is empty, counts as synced
        // so render is not blocked.
        if (state.currentIndex !in 0 until state.videos.size) {
            return true
        }
        if (binding.contentDetailVideoPager.currentItem == state.currentIndex) {
            return true
        }
        // Jumps without animation, then posts a retry that reads the state current when it runs.
        // Example: state index 3 with the pager at 1 moves to 3 and returns false for this render.
        binding.contentDetailVideoPager.setCurrentItem(state.currentIndex, false)
        binding.contentDetailVideoPager.post {
            renderPlayerIfReady(lastRenderedState)
        }
        return false
    }

    private fun renderVideoPages(state: VideoPlayUiState) {
        videoPageAdapter.submit(
            newItems = state.videos,
            newCurrentVideoId = state.currentVideoId,
            newCurrentCoverVisible = currentVideoCoverVisible,
        )
    }

    private fun setCurrentVideoCoverVisible(visible: Boolean) {
        // The same value is ignored to avoid resubmitting the adapter; hiding the cover also
        // cancels the fallback timer.
        if (currentVideoCoverVisible == visible) {
            return
        }
        currentVideoCoverVisible = visible
        if (!visible) {
            stopCoverHideFallback()
        }
        renderVideoPages(lastRenderedState)
    }

    private fun scheduleVideoCoverHideFallback() {
        // Nothing is scheduled if the cover is already hidden or a timer is pending.
        if (!currentVideoCoverVisible || coverHideFallbackJob?.isActive == true) {
            return
        }
        coverHideFallbackJob = lifecycleScope.launch {
            delay(COVER_HIDE_FALLBACK_DELAY_MS)
            // After the delay the cover is hidden only if the player still reports playing and no
            // error is shown.
            if (currentPlayerActualPlaying && lastRenderedState.errorMessage == null) {
                setCurrentVideoCoverVisible(false)
            }
        }
    }

    private fun stopCoverHideFallback() {
        coverHideFallbackJob?.cancel()
        coverHideFallbackJob = null
    }

    private fun renderCollectionEntry(state: VideoPlayUiState) {
        binding.contentDetailVideoCollectionEntry.isVisible =
            state.isCollectionMode && state.videos.isNotEmpty()
        val collectionTitle = state.collectionTitle.orEmpty()
        // A blank title stays as it is instead of being formatted into the entry template.
        binding.contentDetailVideoCollectionTitle.text = if (collectionTitle.isBlank()) {
            collectionTitle
        } else {
            getString(R.string.content_detail_collection_entry_title, collectionTitle)
        }
        binding.contentDetailVideoCollectionIndex.text =
            getString(R.string.content_detail_collection_view)
    }

    private fun renderProgress(state: VideoPlayUiState) {
        // SeekBar works in Int, so the duration is capped at Int.MAX_VALUE.
        val durationMs = state.durationMs.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        // The position is clamped to zero and the duration; with a duration of zero or less the
        // upper bound is Long.MAX_VALUE. Example: duration 90000 and position 95000 show 90000;
        // duration 0 and position 5000 give max 0, progress 0 and the label 00:05.
        val safeProgressMs = state.playbackPositionMs
            .coerceIn(0L, state.durationMs.takeIf { it > 0L } ?: Long.MAX_VALUE)
        val progressMs = safeProgressMs.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        binding.contentDetailVideoProgress.max = durationMs
        if (!trackingProgress) {
            binding.contentDetailVideoProgress.progress = progressMs.coerceIn(0, durationMs)
        }
        binding.contentDetailVideoCurrentTime.text = formatPlaybackTime(safeProgressMs)
        binding.contentDetailVideoDurationTime.text = formatPlaybackTime(state.durationMs)
    }

    /**
     * The icon and content descriptions follow the state's isPlaying, not the player's report.
     */
    private fun renderPlayPanel(state: VideoPlayUiState) {
        val iconRes = if (state.isPlaying) {
            R.drawable.content_detail_ic_state_pause
        } else {
            R.drawable.content_detail_ic_state_play
        }
        val descriptionRes = if (state.isPlaying) {
            R.string.content_detail_video_pause
        } else {
            R.string.content_detail_video_play
        }
        binding.contentDetailVideoPlayAction.setImageResource(iconRes)
        binding.contentDetailVideoPlayAction.contentDescription = getString(descriptionRes)
        binding.contentDetailVideoPlayPanel.contentDescription = getString(descriptionRes)
        binding.contentDetailVideoPlayPanelTime.text = getString(
            R.string.content_detail_video_fullscreen_time,
            formatPlaybackTime(state.playbackPositionMs),
            formatPlaybackTime(state.durationMs),
        )
    }

    private fun shouldShowPlayPanel(state: VideoPlayUiState): Boolean {
        // The panel also needs a current video, so an empty playlist never shows it.
        return playbackControlsVisible &&
            !state.loading &&
            state.errorMessage == null &&
            state.currentVideo != null
    }

    private fun renderQuality(state: VideoPlayUiState) {
        // The when covers the two VideoQuality values; adding a value makes this expression
        // non-exhaustive and it will not compile.
        binding.contentDetailVideoQuality.text = when (state.selectedQuality) {
            VideoQuality.SUPER_HIGH -> getString(R.string.content_detail_video_quality_720p)
            VideoQuality.STANDARD -> getString(R.string.content_detail_video_quality_480p)
        }
    }

    private fun renderPlayer(state: VideoPlayUiState) {
        val video = state.currentVideo ?: return
        val mediaUrl = video.mediaUrl(state.selectedQuality)
        val currentVideoId = currentPlayerVideoId
        // A different video id or URL (a page change or a quality switch) loads new media.
        // Example: switching from STANDARD to SUPER_HIGH on the same video changes only the URL
        // and reloads at state.playbackPositionMs.
        if (currentVideoId != video.videoId || currentPlayerMediaUrl != mediaUrl) {
            stopProgressSync()
            currentPlayerVideoId = video.videoId
            currentPlayerMediaUrl = mediaUrl
            // Each new media starts with the cover shown, until a ready or fallback signal hides
            // it.
            setCurrentVideoCoverVisible(true)
            currentPlayerExpectedPlaying = state.isPlaying
            currentPlayerActualPlaying = false
            logVideoProgressDebug(
                "Set player media: videoId=${video.videoId}, " +
                    "quality=${state.selectedQuality}, " +
                    "startPositionMs=${state.playbackPositionMs}, " +
                    "durationMs=${state.durationMs}, " +
                    "ratio=${progressRatioText(state.playbackPositionMs, state.durationMs)}, " +
                    "autoPlay=${state.isPlaying}",
            )
            playerController.setMediaUrl(
                url = mediaUrl,
                autoPlay = state.isPlaying,
                startPositionMs = state.playbackPositionMs,
            )
            // Play and pause for new media are handled by autoPlay, so reconciliation is skipped.
            return
        }
        // For media already loaded, only a change between expected and requested playing touches
        // the player.
        if (currentPlayerExpectedPlaying != state.isPlaying) {
            currentPlayerExpectedPlaying = state.isPlaying
            if (state.isPlaying) {
                playerController.play()
            } else {
                currentPlayerActualPlaying = false
                stopProgressSync()
                playerController.pause()
            }
        }
    }

    private fun syncProgressWhenNeeded(state: VideoPlayUiState) {
        // Polling runs only while the player really plays and the state wants playback with a
        // video and no error.
        if (currentPlayerActualPlaying && state.isPlaying && state.currentVideo != null && state.errorMessage == null) {
            startProgressSync()
        } else {
            stopProgressSync()
        }
    }

    private fun togglePlaybackByUser() {
        // Ignored while an error is shown or no video is current.
        if (lastRenderedState.errorMessage != null || lastRenderedState.currentVideo == null) {
            return
        }
        // Toggles from the rendered isPlaying, not from the player's report, and updates expected
        // playing before calling the player so its callback agrees.
        val nextPlaying = !lastRenderedState.isPlaying
        currentPlayerExpectedPlaying = nextPlaying
        viewModel.setPlaying(nextPlaying)
        if (nextPlaying) {
            playerController.play()
        } else {
            currentPlayerActualPlaying = false
            stopProgressSync()
            playerController.pause()
        }
        showPlaybackControls()
    }

    private fun switchVideoQuality() {
        // Ignored when the quality button is hidden or an error is shown.
        if (lastRenderedState.errorMessage != null || !lastRenderedState.showQualityButton) {
            return
        }
        // Prefers the player's live position and falls back to the state when the player reports
        // zero or less. Example: an unprepared player reporting 0 uses state.playbackPositionMs.
        val sourcePositionMs = playerController.currentPositionMs()
            .takeIf { it > 0L }
            ?: lastRenderedState.playbackPositionMs
        // Keeps the current play intent; renderPlayer reloads once the state carries a different
        // media URL.
        currentPlayerExpectedPlaying = lastRenderedState.isPlaying
        viewModel.switchQuality(sourcePositionMs)
        showPlaybackControls()
    }

    private fun launchFullscreenPlayback() {
        val video = lastRenderedState.currentVideo ?: return
        if (lastRenderedState.entryMode == "video_article" ||
            lastRenderedState.errorMessage != null ||
            video.mediaUrl(lastRenderedState.selectedQuality).isBlank()
        ) {
            return
        }
        val sourcePositionMs = playerController.currentPositionMs()
            .takeIf { it > 0L }
            ?: lastRenderedState.playbackPositionMs
        val request = VideoFullscreenRequest(
            currentVideoId = video.videoId,
            progressMs = sourcePositionMs,
            selectedQuality = lastRenderedState.selectedQuality,
            playlist = lastRenderedState.videos
                .filter { !it.locked }
                .map { item ->
                    VideoFullscreenItem(
                        videoId = item.videoId,
                        title = item.title,
                        videoUrl480p = item.videoUrl480p,
                        videoUrl720p = item.videoUrl720p,
                        progressMs = if (item.videoId == video.videoId) {
                            sourcePositionMs
                        } else {
                            item.progressMs
                        },
                        durationMs = item.durationMs,
                        collectionId = item.collectionId ?: lastRenderedState.collectionId,
                        collectionTitle = item.collectionTitle ?: lastRenderedState.collectionTitle,
                        position = item.position,
                        liked = item.liked,
                        favorited = item.favorited,
                        likeCount = item.likeCount,
                        favoriteCount = item.favoriteCount,
                        commentCount = item.commentCount,
                        liveComments = if (item.videoId == video.videoId) {
                            lastRenderedState.liveComments
                        } else {
                            emptyList()
                        },
                    )
                },
            liveCommentsEnabled = ContentDetailInteractionPolicy.isEnabled() &&
                lastRenderedState.liveCommentsEnabled,
        )
        // Local playback is fully stopped and the resume-on-foreground flag is cleared, so
        // onResume does not restart playback; the fullscreen result decides what happens next.
        resumePlaybackOnForeground = false
        currentPlayerExpectedPlaying = false
        currentPlayerActualPlaying = false
        stopProgressSync()
        playerController.pause()
        viewModel.pause()
        fullscreenLauncher.launch(VideoFullscreenPlayActivity.buildIntent(this, request))
    }

    private fun handleFullscreenResult(result: ActivityResult) {
        // Cancelled results, a missing or blank payload, and JSON that Gson cannot parse are all
        // ignored, and the portrait state stays as it was.
        if (result.resultCode != RESULT_OK) {
            return
        }
        val json = result.data?.getStringExtra("content_detail_extra_fullscreen_result").orEmpty()
        if (json.isBlank()) {
            return
        }
        val fullscreenResult = runCatching {
            Gson().fromJson(json, VideoFullscreenResult::class.java)
        }.getOrNull() ?: return
        // Clearing the player identity forces renderPlayer to load media again even if the video
        // and URL are unchanged, and expected playing makes that load autoplay once the state
        // agrees.
        currentPlayerVideoId = null
        currentPlayerMediaUrl = ""
        currentPlayerExpectedPlaying = true
        currentPlayerActualPlaying = false
        viewModel.applyFullscreenPlaybackResult(
            videoId = fullscreenResult.videoId,
            progressMs = fullscreenResult.progressMs,
            selectedQuality = fullscreenResult.selectedQuality,
            replayFromStart = fullscreenResult.shouldReplayOnPortrait,
            liked = fullscreenResult.liked,
            favorited = fullscreenResult.favorited,
            likeCount = fullscreenResult.likeCount,
            favoriteCount = fullscreenResult.favoriteCount,
            commentCount = fullscreenResult.commentCount,
            playlist = fullscreenResult.playlist,
        )
        showPlaybackControls()
        if (ContentDetailInteractionPolicy.isEnabled() && fullscreenResult.openLoginOnPortrait) {
            // Login and comment requests are posted so they run after the state update above has
            // been handled.
            binding.root.post { ensureLoggedIn() }
        }
        if (ContentDetailInteractionPolicy.isEnabled() && fullscreenResult.openCommentOnPortrait) {
            binding.root.post { openQuickCommentFromPortrait() }
        }
    }

    private fun openQuickCommentFromPortrait() {
        // If the user is not logged in, a login flow starts and playback is left as it is.
        if (!ContentDetailInteractionPolicy.isEnabled() || !ensureLoggedIn()) {
            return
        }
        resumeAfterQuickComment = lastRenderedState.isPlaying
        currentPlayerExpectedPlaying = false
        viewModel.pause()
        playerController.pause()
        // The dialog opens later through the ShowQuickComments effect; the load-failure effect
        // restores playback instead.
        viewModel.loadQuickComments()
    }

    private fun showPlaybackControls(autoHide: Boolean = true) {
        // Controls become visible, the panel is refreshed from the last snapshot, and the pages
        // are resubmitted.
        playbackControlsVisible = true
        binding.contentDetailVideoPlayPanel.isVisible =
            shouldShowPlayPanel(lastRenderedState)
        renderPlayPanel(lastRenderedState)
        renderVideoPages(lastRenderedState)
        // autoHide false keeps the controls up with no timer, as while the seek bar is dragged.
        if (autoHide) {
            scheduleControlsAutoHide()
        } else {
            stopControlsAutoHide()
        }
    }

    private fun scheduleInitialControlsHide(state: VideoPlayUiState) {
        if (!state.loading &&
            state.errorMessage == null &&
            state.currentVideo != null &&
            playbackControlsVisible &&
            controlsAutoHideJob?.isActive != true
        ) {
            scheduleControlsAutoHide()
        }
    }

    private fun scheduleControlsAutoHide() {
        // Any pending timer is cancelled first, so each call restarts the full delay.
        stopControlsAutoHide()
        controlsAutoHideJob = lifecycleScope.launch {
            delay(CONTROLS_AUTO_HIDE_DELAY_MS)
            // After the delay only the play panel is hidden; a later tap or showPlaybackControls
            // brings it back.
            playbackControlsVisible = false
            binding.contentDetailVideoPlayPanel.isVisible = false
            renderVideoPages(lastRenderedState)
        }
    }

    private fun stopControlsAutoHide() {
        controlsAutoHideJob?.cancel()
        controlsAutoHideJob = null
    }

    private fun formatPlaybackTime(timeMs: Long): String {
        // Negative times show as zero. Example: 3725000 ms becomes 3725 s, which gives 1:02:05;
        // 65000 ms gives 01:05.
        val totalSeconds = timeMs.coerceAtLeast(0L) / 1000L
        val hours = totalSeconds / SECONDS_PER_HOUR
        val minutes = totalSeconds % SECONDS_PER_HOUR / SECONDS_PER_MINUTE
        val seconds = totalSeconds % SECONDS_PER_MINUTE
        return if (hours > 0) {
            "%d:%02d:%02d".format(hours, minutes, seconds)
        } else {
            "%02d:%02d".format(minutes, seconds)
        }
    }

    private fun startProgressSync() {
        // Only one polling job exists at a time; a second start is ignored while it runs.
        if (progressSyncJob?.isActive == true) {
            return
        }
        progressSyncJob = lifecycleScope.launch {
            while (isActive) {
                // The first report comes one interval after start, then one every second until the
                // job is cancelled.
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

    /**
     * Skipped with no video or while an error is shown; each value falls back to the state when
     * the player reports zero or less.
     */
    private fun reportPlaybackProgressBeforePause() {
        val state = lastRenderedState
        if (state.currentVideo == null || state.errorMessage != null) {
            return
        }
        viewModel.reportCurrentPlaybackProgress(
            positionMs = playerController.currentPositionMs()
                .takeIf { it > 0L }
                ?: state.playbackPositionMs,
            durationMs = playerController.currentDurationMs()
                .takeIf { it > 0L }
                ?: state.durationMs,
        )
    }

    private fun progressRatioText(progressMs: Long, durationMs: Long): String {
        if (durationMs <= 0L) {
            return "unknown"
        }
        // Whole percent, truncated. Example: 30000 of 120000 gives "25%"; a duration of zero or
        // less gives "unknown".
        val ratio = progressMs.coerceAtLeast(0L) * 100L / durationMs
        return "$ratio%"
    }

    private fun showCollectionDialog(state: VideoPlayUiState) {
        // The sheet opens only in collection mode with videos, and not while the activity is going
        // away.
        if (!state.isCollectionMode || state.videos.isEmpty() || isFinishing || isDestroyed) {
            return
        }
        collectionDialog?.dismiss()
        resumeAfterCollectionDialog = state.isPlaying
        collectionDialogVideoSelected = false
        // Playing is paused before the sheet opens, and dismissal decides whether to resume.
        if (state.isPlaying) {
            currentPlayerExpectedPlaying = false
            currentPlayerActualPlaying = false
            stopProgressSync()
            viewModel.pause()
            playerController.pause()
        }
        val dialog = BottomSheetDialog(this)
        collectionDialog = dialog
        val dialogBinding = ContentDetailDialogVideoCollectionBinding.inflate(layoutInflater)
        val adapter = VideoCollectionAdapter { videoId ->
            if (selectCollectionVideo(videoId)) {
                collectionDialogVideoSelected = true
            }
            dialog.dismiss()
        }
        dialogBinding.contentDetailCollectionTitle.text =
            getString(R.string.content_detail_collection_dialog_title, state.collectionTitle.orEmpty())
        dialogBinding.contentDetailCollectionCount.text =
            getString(R.string.content_detail_collection_episode_count, state.videos.size)
        dialogBinding.contentDetailCollectionClose.setDebouncedClickListener { dialog.dismiss() }
        dialogBinding.contentDetailCollectionList.layoutManager = LinearLayoutManager(this)
        dialogBinding.contentDetailCollectionList.adapter = adapter
        adapter.submit(state.videos, state.currentIndex)
        dialog.setContentView(dialogBinding.root)
        dialog.setOnShowListener {
            // The sheet container background is made transparent so the layout's own background
            // shows through.
            dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.background =
                ColorDrawable(Color.TRANSPARENT)
            // Scrolls after show, once the list is laid out, so the current episode is visible.
            dialogBinding.contentDetailCollectionList.scrollToPosition(state.currentIndex)
        }
        dialog.setOnDismissListener {
            dialogBinding.contentDetailCollectionList.adapter = null
            resumeAfterCollectionDialogIfNeeded()
            // The identity check stops an earlier sheet's dismiss callback from clearing a newer
            // sheet.
            if (collectionDialog === dialog) {
                collectionDialog = null
            }
        }
        dialog.show()
    }

    private fun selectCollectionVideo(videoId: Long): Boolean {
        // An unknown id or the video already current returns false, and the sheet closes with the
        // old playback resumed.
        val nextIndex = lastRenderedState.videos.indexOfFirst { it.videoId == videoId }
        if (nextIndex < 0 || nextIndex == lastRenderedState.currentIndex) {
            return false
        }
        // The view model learns the index before the pager moves; the pager's page callback then
        // reports the same index again.
        viewModel.onPageSelected(nextIndex)
        binding.contentDetailVideoPager.setCurrentItem(nextIndex, false)
        return true
    }

    private fun resumeAfterCollectionDialogIfNeeded() {
        // Playback resumes only if it was playing when the sheet opened and no other video was
        // chosen; both flags are cleared either way.
        val shouldResume = resumeAfterCollectionDialog && !collectionDialogVideoSelected
        resumeAfterCollectionDialog = false
        collectionDialogVideoSelected = false
        if (shouldResume && !isFinishing && !isDestroyed) {
            viewModel.resumeFromBackground()
        }
    }

    internal fun handleEffect(effect: VideoPlayEffect) {
        when (effect) {
            VideoPlayEffect.ShowCommentSuccess -> Toast.makeText(
                this,
                R.string.content_detail_video_comment_success,
                Toast.LENGTH_SHORT,
            ).show()

            VideoPlayEffect.ShowLikeSyncFailed -> Toast.makeText(
                this,
                R.string.content_detail_video_like_sync_failed,
                Toast.LENGTH_SHORT,
            ).show()

            VideoPlayEffect.ShowFavoriteSyncFailed -> Toast.makeText(
                this,
                R.string.content_detail_video_favorite_sync_failed,
                Toast.LENGTH_SHORT,
            ).show()

            VideoPlayEffect.ShowQuickCommentLoadFailed -> {
                Toast.makeText(
                    this,
                    R.string.content_detail_quick_comment_load_failed,
                    Toast.LENGTH_SHORT,
                ).show()
                // A failed load still restarts the playback that the quick comment flow paused.
                resumeAfterQuickCommentIfNeeded()
            }

            VideoPlayEffect.ShowCommentSyncFailed -> Toast.makeText(
                this,
                R.string.content_detail_video_comment_sync_failed,
                Toast.LENGTH_SHORT,
            ).show()

            is VideoPlayEffect.ShowQuickComments -> showQuickCommentDialog(effect.comments)
        }
    }

    private fun showQuickCommentDialog(comments: List<QuickCommentResp>) {
        if (isFinishing || isDestroyed) {
            return
        }
        // Entries with a null id or blank content are dropped; if none remain, a toast is shown
        // and playback is restored.
        val quickComments = comments.filter { it.id != null && !it.content.isNullOrBlank() }
        if (quickComments.isEmpty()) {
            Toast.makeText(this, R.string.content_detail_quick_comment_empty, Toast.LENGTH_SHORT).show()
            resumeAfterQuickCommentIfNeeded()
            return
        }
        // A sheet that is already open is dismissed before the new one is created.
        quickCommentDialog?.dismiss()
        val dialog = BottomSheetDialog(this)
        quickCommentDialog = dialog
        val dialogBinding = ContentDetailDialogQuickCommentBinding.inflate(layoutInflater)
        val adapter = QuickCommentAdapter { comment ->
            dialog.dismiss()
            viewModel.submitQuickComment(comment)
            // The chosen comment resumes playback here; the dismiss listener's later call finds
            // the flag cleared and does nothing.
            resumeAfterQuickCommentIfNeeded()
        }
        dialogBinding.contentDetailQuickCommentList.layoutManager = LinearLayoutManager(this)
        dialogBinding.contentDetailQuickCommentList.adapter = adapter
        dialogBinding.contentDetailQuickCommentLiveSwitch.isChecked = lastRenderedState.liveCommentsEnabled
        dialogBinding.contentDetailQuickCommentLiveSwitch.setOnCheckedChangeListener { _, isChecked ->
            liveCommentPreferences.edit().putBoolean(LIVE_COMMENT_PREF_KEY_ENABLED, isChecked).apply()
            viewModel.setLiveCommentsEnabled(isChecked)
        }
        adapter.submit(quickComments)
        dialog.setContentView(dialogBinding.root)
        dialog.setOnDismissListener {
            dialogBinding.contentDetailQuickCommentList.adapter = null
            if (quickCommentDialog === dialog) {
                quickCommentDialog = null
            }
            resumeAfterQuickCommentIfNeeded()
        }
        dialog.show()
    }

    private fun resumeAfterQuickCommentIfNeeded() {
        // Only the first of the possible callers restarts playback; it sets expected playing
        // before play so the onPlaying callback is accepted.
        if (!resumeAfterQuickComment) {
            return
        }
        resumeAfterQuickComment = false
        currentPlayerExpectedPlaying = true
        viewModel.setPlaying(true)
        playerController.play()
    }

    private fun syncLiveCommentsForCurrentVideo(state: VideoPlayUiState) {
        val currentVideoId = state.currentVideoId
        // Keyed only on the current video id, so the list is cleared and reloaded once per video
        // change and not on every render.
        if (liveCommentVideoId == currentVideoId) {
            return
        }
        liveCommentVideoId = currentVideoId
        // With no video or live comments disabled, the binder is switched off and nothing is
        // loaded.
        if (currentVideoId == null || !state.liveCommentsEnabled) {
            liveCommentBinder.render(
                comments = emptyList(),
                enabled = false,
                playing = false,
            )
            return
        }
        // The previous video's comments are cleared before the new list is requested.
        liveCommentBinder.render(
            comments = emptyList(),
            enabled = true,
            playing = false,
        )
        viewModel.loadCurrentVideoLiveComments()
    }

    private fun renderLiveComments(state: VideoPlayUiState) {
        liveCommentBinder.render(
            comments = state.liveComments,
            enabled = state.liveCommentsEnabled &&
                !state.loading &&
                state.errorMessage == null &&
                state.currentVideo != null,
            playing = state.isPlaying && currentPlayerActualPlaying,
        )
    }

    private fun readLiveCommentsEnabled(): Boolean {
        // The switch defaults to on, and the interaction policy can force it off whatever the
        // stored value.
        return ContentDetailInteractionPolicy.isEnabled() &&
            liveCommentPreferences.getBoolean(LIVE_COMMENT_PREF_KEY_ENABLED, true)
    }

    private fun ensureLoggedIn(): Boolean {
        // A missing capability counts as logged out.
        val authCapability = authCapability()
        if (authCapability?.isLoggedIn() == true) {
            return true
        }
        // Starts login asynchronously and returns false, so the caller skips its action; onResume
        // later refreshes interaction state.
        pendingLoginRefresh = true
        lifecycleScope.launch {
            ensureLoggedIn(this@VideoPlayActivity, authCapability)
        }
        return false
    }

    private fun authCapability(): AuthCapability? {
        // Any failure while resolving the capability becomes null.
        return runCatching { Aster.resolve(AuthCapability::class.java) }.getOrNull()
    }

    private fun readEntryMode(): String {
        // Without an entry_mode extra the screen runs as "single_video".
        return intent.getStringExtra("entry_mode") ?: "single_video"
    }

    private fun readLongExtra(key: String): Long {
        // IDs may arrive as Long or Int extras; getLongExtra gives the default for an Int value,
        // so the Int read is tried next. Example: an Int extra 42 reads as 0 as a Long and then as
        // 42; a missing key gives 0.
        return intent.getLongExtra(key, 0L).takeIf { it > 0L }
            ?: intent.getIntExtra(key, 0).toLong()
    }

    private fun readFeedVideoIds(): List<Long> {
        // Parses a comma-separated id list, dropping blanks, non-numbers, non-positive ids and
        // repeats. Example: "12, x,7,12,-3" gives [12, 7]; an empty extra gives an empty list.
        val rawIds = intent.getStringExtra("video_feed_ids").orEmpty()
        return rawIds.split(VIDEO_FEED_ID_SEPARATOR)
            .mapNotNull { it.trim().toLongOrNull()?.takeIf { id -> id > 0L } }
            .distinct()
    }

    private fun logVideoProgressDebug(message: String) {
    }

    private companion object {
        const val VIDEO_PROGRESS_TAG = "VideoProgressReport"
        /**
         * Timings in milliseconds for hiding the controls, the cover fallback and the progress
         * polling interval.
         */
        const val CONTROLS_AUTO_HIDE_DELAY_MS = 2_000L
        const val COVER_HIDE_FALLBACK_DELAY_MS = 1_000L
        const val PROGRESS_SYNC_INTERVAL_MS = 1_000L
        const val LIVE_COMMENT_PREFS_NAME = "content_detail_video_live_comments"
        const val LIVE_COMMENT_PREF_KEY_ENABLED = "enabled"
        const val SECONDS_PER_HOUR = 3_600L
        const val SECONDS_PER_MINUTE = 60L
        const val VIDEO_FEED_ID_SEPARATOR = ","
    }
}
