/*
 * Plays a list of videos full-screen in landscape: it decodes a JSON request from the launching
 * intent and returns a JSON result with the final video, position, quality, interaction counts and
 * playlist. A player controller reports preparation, playing, pausing, buffering, completion and
 * errors through a listener. The activity keeps two flags: the playing state it expects and the
 * state the player last reported, which lets it tell its own pauses from others. Like, favourite
 * and quick-comment actions update the playlist copy at once, call the repository in a lifecycle
 * coroutine and restore the earlier item on failure. A half-second progress poll, a two-second
 * auto-hide timer and one-off comment loads run as coroutine jobs, and every exit goes through
 * finishWithCurrentResult, which sends its result once.
 */
package com.brivelix.content.detail.impl.ui.video

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.common.ui.CommonActivity
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.content.detail.impl.ContentDetailInteractionPolicy
import com.brivelix.content.detail.impl.R
import com.brivelix.content.detail.impl.data.repository.ContentDetailRepository
import com.brivelix.content.detail.impl.databinding.ContentDetailActivityVideoFullscreenPlayBinding
import com.brivelix.content.detail.impl.model.state.VideoQuality
import com.brivelix.content.detail.impl.model.transmit.resp.QuickCommentResp
import com.brivelix.content.detail.impl.player.VolcVideoPlayerController
import com.brivelix.content.detail.impl.ui.setDebouncedClickListener
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// Steps a counter up or down by one, never going below zero.
private fun Int.delta(increment: Boolean): Int {
    // For example, 0 with increment false gives 0, not -1.
    return (this + if (increment) 1 else -1).coerceAtLeast(0)
}

internal class VideoFullscreenPlayActivity : CommonActivity<CommonViewModel>() {
  override val viewModel = CommonViewModel()
  private val repository = ContentDetailRepository()
  /**
   * Holds the user's live-comment switch across launches; it is read once in onCreate and written
   * whenever the switch in the quick-comment panel changes.
   */
  private val liveCommentPreferences by lazy {
    getSharedPreferences(LIVE_COMMENT_PREFS_NAME, MODE_PRIVATE)
  }

  private lateinit var binding: ContentDetailActivityVideoFullscreenPlayBinding
  private lateinit var playerController: VolcVideoPlayerController
  /**
   * Decoded from EXTRA_REQUEST in onCreate. Its courseId decides whether like and favourite go to
   * course endpoints and whether comment features are hidden.
   */
  private var request: VideoFullscreenRequest? = null
  /**
   * Working copy of the request playlist; interaction, live-comment and progress updates replace
   * entries here, and the whole list is returned in the result.
   */
  private var playlist: List<VideoFullscreenItem> = emptyList()
  /**
   * Re-read from playlist after each interaction or live-comment sync, so it reflects the newest
   * copy of the playing entry.
   */
  private var currentItem: VideoFullscreenItem? = null
  /**
   * Default only; onCreate overwrites it with the request's quality before any media URL is built.
   */
  private var selectedQuality: VideoQuality = VideoQuality.SUPER_HIGH
  private var durationMs: Long = 0L
  /**
   * Set by the first call to finishWithCurrentResult, so a later error, back press or completion
   * cannot send a second result.
   */
  private var resultSent = false
  /**
   * True while the user drags the seek bar; renderProgress then leaves the bar position alone so
   * polling does not fight the thumb.
   */
  private var trackingProgress = false
  private var liveCommentsEnabled: Boolean = false
  private var quickCommentPanelVisible: Boolean = false
  /**
   * Shared by like, favourite and quick comment, so only one optimistic interaction is pending at
   * a time.
   */
  private var interactionLoading: Boolean = false
  /**
   * Fallback position used when the player reports zero or less.
   */
  private var lastKnownProgressMs: Long = 0L
  /**
   * Expected means this activity wants playback running; actual is what the listener last
   * reported. onPaused resumes playback whenever expected is still true, so every deliberate pause
   * clears expected first.
   */
  private var currentPlayerExpectedPlaying: Boolean = false
  private var currentPlayerActualPlaying: Boolean = false
  private var playbackControlsVisible: Boolean = true
  private var controlsAutoHideJob: Job? = null
  private var progressSyncJob: Job? = null
  private var quickCommentJob: Job? = null
  private var liveCommentJob: Job? = null
  /**
   * Video whose live comments were last requested; it blocks repeated loads for the same video and
   * is cleared when the switch is turned on.
   */
  private var liveCommentVideoId: Long? = null
  private lateinit var quickCommentAdapter: QuickCommentAdapter
  private lateinit var liveCommentBinder: VideoLiveCommentBinder

  override fun isEdgeToEdgeEnabled(): Boolean = false

  override fun isStatusBarForegroundDark(): Boolean = false

  override fun isNavigationBarForegroundDark(): Boolean = false

  /**
   * Order matters: window setup, then request decoding and validation, then the player, then the
   * panel and click handlers that call into it, and playback starts last.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    // Applied before the base class runs and again once the layout is attached, so landscape and
    // hidden system bars hold from the start and after the content view exists.
    configureFullscreenWindow()
    super.onCreate(savedInstanceState)
    binding = ContentDetailActivityVideoFullscreenPlayBinding.inflate(layoutInflater)
    setContentView(binding.root)
    configureFullscreenWindow()
    // Built before the request is checked because onDestroy releases it unconditionally, including
    // after an early finish below.
    liveCommentBinder = VideoLiveCommentBinder(
      binding.contentDetailFullscreenLiveComments,
      lifecycleScope,
    )
    liveCommentBinder.init(heightBasePx = resources.displayMetrics.heightPixels)

    // A missing extra or malformed JSON yields a null request, and the activity finishes without
    // setting a result.
    val payload = intent.getStringExtra(EXTRA_REQUEST)
    request = payload?.let { runCatching { Gson().fromJson(it, VideoFullscreenRequest::class.java) }.getOrNull() }
    val currentRequest = request
    if (currentRequest == null) {
      finish()
      return
    }

    liveCommentsEnabled = readLiveCommentsEnabled()
    playlist = currentRequest.playlist
    selectedQuality = currentRequest.selectedQuality
    // Starts at the requested video, or at the first entry when that id is absent; an empty
    // playlist finishes the activity.
    val initialItem = playlist.firstOrNull { it.videoId == currentRequest.currentVideoId }
      ?: playlist.firstOrNull()
    currentItem = initialItem
    if (initialItem == null) {
      finish()
      return
    }

    playerController = VolcVideoPlayerController(
      context = this,
      listener = object : VolcVideoPlayerController.Listener {
        override fun onPrepared(durationMs: Long) {
          // A non-positive duration from the player falls back to the item's own duration, then to
          // zero, which renderProgress treats as unknown.
          this@VideoFullscreenPlayActivity.durationMs = durationMs.takeIf { it > 0L } ?: currentItem?.durationMs ?: 0L
          binding.contentDetailFullscreenLoading.visibility = View.GONE
          renderProgress(currentProgressMs())
        }

        override fun onPlaying() {
          // play() never sets the actual flag itself, so the UI switches to playing only once the
          // player confirms it here.
          currentPlayerActualPlaying = true
          currentPlayerExpectedPlaying = true
          binding.contentDetailFullscreenLoading.visibility = View.GONE
          renderPlayAction(playing = true)
          renderLiveComments(playing = true)
          showPlaybackControls()
          startProgressSync()
        }

        override fun onPaused(positionMs: Long, durationMs: Long) {
          // A pause that was not requested here is overridden by resuming playback.
          if (currentPlayerExpectedPlaying) {
            playerController.play()
            return
          }
          // Reached when no playback is expected, after a deliberate pause; the UI and polling
          // stop and the reported position is shown.
          currentPlayerActualPlaying = false
          stopProgressSync()
          renderPlayAction(playing = false)
          renderLiveComments(playing = false)
          // Keeps the earlier duration when the player reports zero or less.
          this@VideoFullscreenPlayActivity.durationMs = durationMs.takeIf { it > 0L } ?: this@VideoFullscreenPlayActivity.durationMs
          renderProgress(positionMs)
        }

        override fun onBuffering(buffering: Boolean) {
          binding.contentDetailFullscreenLoading.visibility = if (buffering) View.VISIBLE else View.GONE
        }

        // Advances to the next playlist entry, or finishes with a completed result when none
        // remains.
        override fun onCompleted(durationMs: Long) {
          currentPlayerActualPlaying = false
          stopProgressSync()
          this@VideoFullscreenPlayActivity.durationMs = durationMs.takeIf { it > 0L } ?: this@VideoFullscreenPlayActivity.durationMs
          playNextOrFinish()
        }

        override fun onError(reason: String) {
          // The reason is not used; the activity leaves with the current position and no replay
          // request.
          finishWithCurrentResult(completed = false, replayOnPortrait = false)
        }
      },
    )
    // Posted so the surface view is attached before the player binds to it.
    binding.contentDetailFullscreenSurface.post {
      playerController.attachSurface(binding.contentDetailFullscreenSurface)
    }
    initBackPressed()
    initQuickCommentPanel()
    initEvents()
    renderCurrentItem(currentRequest.progressMs)
    // Starts at the position carried in the request, so playback continues where the caller left
    // off.
    playCurrent(currentRequest.progressMs)
  }

  override fun onPause() {
    super.onPause()
    // Skipped while finishing. Clearing the expected flag before pause() keeps the listener's
    // onPaused from restarting playback in the background.
    if (!isFinishing) {
      currentPlayerExpectedPlaying = false
      currentPlayerActualPlaying = false
      stopProgressSync()
      playerController.pause()
      liveCommentBinder.setScrollPaused(paused = true)
    }
  }

  override fun onDestroy() {
    stopProgressSync()
    stopControlsAutoHide()
    liveCommentJob?.cancel()
    quickCommentJob?.cancel()
    // The list adapter is detached only if initQuickCommentPanel ran; an early finish in onCreate
    // skips it.
    if (::quickCommentAdapter.isInitialized) {
      binding.contentDetailFullscreenQuickCommentPanel
        .findViewById<RecyclerView>(R.id.content_detail_quick_comment_list)
        .adapter = null
    }
    liveCommentBinder.release()
    // Not initialised when onCreate finished early on a bad request or an empty playlist.
    if (::playerController.isInitialized) {
      playerController.release()
    }
    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    super.onDestroy()
  }

  private fun configureFullscreenWindow() {
    // Sensor landscape lets the device turn between the two landscape orientations but never into
    // portrait.
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    WindowCompat.setDecorFitsSystemWindows(window, false)
    WindowInsetsControllerCompat(window, window.decorView).apply {
      // An edge swipe shows the bars temporarily, and they hide again on their own.
      systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
      hide(WindowInsetsCompat.Type.systemBars())
    }
  }

  private fun initBackPressed() {
    onBackPressedDispatcher.addCallback(
      this,
      object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
          // Back closes an open quick-comment panel first; only the next press leaves with the
          // current position.
          if (quickCommentPanelVisible) {
            hideQuickCommentPanel()
          } else {
            finishWithCurrentResult(completed = false, replayOnPortrait = false)
          }
        }
      },
    )
  }

  private fun initEvents() {
    // Every control first closes an open quick-comment panel and swallows that tap, so a tap
    // outside the panel only dismisses it.
    binding.contentDetailFullscreenBack.setDebouncedClickListener {
      if (hideQuickCommentPanelIfVisible()) return@setDebouncedClickListener
      finishWithCurrentResult(completed = false, replayOnPortrait = false)
    }
    binding.contentDetailFullscreenPlayAction.setDebouncedClickListener {
      if (hideQuickCommentPanelIfVisible()) return@setDebouncedClickListener
      togglePlayback()
    }
    // Tapping the bare video only reveals the controls; the play panel itself toggles playback.
    binding.contentDetailFullscreenTouchLayer.setDebouncedClickListener {
      if (hideQuickCommentPanelIfVisible()) return@setDebouncedClickListener
      showPlaybackControls()
    }
    binding.contentDetailFullscreenPlayPanel.setDebouncedClickListener {
      if (hideQuickCommentPanelIfVisible()) return@setDebouncedClickListener
      togglePlayback()
    }
    binding.contentDetailFullscreenLike.setDebouncedClickListener {
      if (hideQuickCommentPanelIfVisible()) return@setDebouncedClickListener
      if (ContentDetailInteractionPolicy.isEnabled()) toggleLike()
    }
    binding.contentDetailFullscreenFavorite.setDebouncedClickListener {
      if (hideQuickCommentPanelIfVisible()) return@setDebouncedClickListener
      if (ContentDetailInteractionPolicy.isEnabled()) toggleFavorite()
    }
    binding.contentDetailFullscreenComment.setDebouncedClickListener {
      if (hideQuickCommentPanelIfVisible()) return@setDebouncedClickListener
      if (!ContentDetailInteractionPolicy.isEnabled()) return@setDebouncedClickListener
      // Courses get no quick comments, and renderInteraction also hides this button for them.
      if (request?.courseId != null) return@setDebouncedClickListener
      loadAndShowQuickComments()
    }
    binding.contentDetailFullscreenProgress.setOnSeekBarChangeListener(
      object : SeekBar.OnSeekBarChangeListener {
        // Progress is in milliseconds because renderProgress sets the bar's max to the duration in
        // ms. Only user drags are handled here, and the time label follows the thumb.
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
          if (fromUser) {
            lastKnownProgressMs = progress.toLong().coerceAtLeast(0L)
            renderProgress(progress.toLong())
          }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
          // Controls stay up with no timer while dragging, so they cannot vanish under the finger.
          trackingProgress = true
          showPlaybackControls(scheduleAutoHide = false)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
          trackingProgress = false
          // Seeks to the released position and always resumes playback, even if it was paused
          // before the drag.
          val targetMs = seekBar?.progress?.toLong() ?: return
          lastKnownProgressMs = targetMs.coerceAtLeast(0L)
          playerController.seekTo(targetMs)
          renderProgress(targetMs)
          currentPlayerExpectedPlaying = true
          playerController.play()
          showPlaybackControls()
        }
      },
    )
  }

  private fun initQuickCommentPanel() {
    configureQuickCommentPanelSize()
    // Tapping a row submits that preset comment for the current video.
    quickCommentAdapter = QuickCommentAdapter { comment -> submitQuickComment(comment) }
    val panel = binding.contentDetailFullscreenQuickCommentPanel
    val list = panel.findViewById<RecyclerView>(R.id.content_detail_quick_comment_list)
    val liveSwitch = panel.findViewById<SwitchCompat>(R.id.content_detail_quick_comment_live_switch)
    list.layoutManager = LinearLayoutManager(this)
    list.adapter = quickCommentAdapter
    liveSwitch.isChecked = liveCommentsEnabled
    // The preference stores the raw switch value, while the live flag also needs the interaction
    // policy. Turning it on clears liveCommentVideoId so comments are fetched again for the
    // current video.
    liveSwitch.setOnCheckedChangeListener { _, checked ->
      liveCommentPreferences.edit().putBoolean(LIVE_COMMENT_PREF_KEY_ENABLED, checked).apply()
      liveCommentsEnabled = ContentDetailInteractionPolicy.isEnabled() && checked
      renderLiveComments()
      if (liveCommentsEnabled) {
        liveCommentVideoId = null
        loadLiveCommentsForCurrentItemIfNeeded()
      }
    }
  }

  private fun configureQuickCommentPanelSize() {
    val displayWidth = resources.displayMetrics.widthPixels
    val displayHeight = resources.displayMetrics.heightPixels
    val panel = binding.contentDetailFullscreenQuickCommentPanel
    panel.updateLayoutParams {
      // In landscape the shorter side is the height, so the panel is as wide as the screen is
      // tall. Its height is 340 dp capped at half the screen: on a 1080 px-tall screen at density
      // 3, min(1020, 540) gives 540 px.
      width = minOf(displayWidth, displayHeight)
      height = minOf(dpToPx(340), displayHeight / 2)
    }
  }

  private fun loadAndShowQuickComments() {
    if (!ContentDetailInteractionPolicy.isEnabled()) return
    if (!ensureLoggedIn()) return
    // While a load is in flight, repeated taps do nothing.
    if (quickCommentJob?.isActive == true) return
    // Controls stay up during the load, without the auto-hide timer.
    showPlaybackControls(scheduleAutoHide = false)
    quickCommentJob = lifecycleScope.launch {
      val result = repository.loadVideoQuickComments()
      result
        .onSuccess { comments ->
          val validComments = comments.filter { it.id != null && !it.content.isNullOrBlank() }
          if (validComments.isEmpty()) {
            Toast.makeText(
              this@VideoFullscreenPlayActivity,
              R.string.content_detail_quick_comment_empty,
              Toast.LENGTH_SHORT,
            ).show()
          } else {
            quickCommentAdapter.submit(validComments)
            showQuickCommentPanel()
          }
        }
        .onFailure {
          Toast.makeText(
            this@VideoFullscreenPlayActivity,
            R.string.content_detail_quick_comment_load_failed,
            Toast.LENGTH_SHORT,
          ).show()
        }
    }
  }

  private fun showQuickCommentPanel() {
    val panel = binding.contentDetailFullscreenQuickCommentPanel
    // Cancels the auto-hide timer so the controls stay visible behind the panel, even when it is
    // already open.
    stopControlsAutoHide()
    if (quickCommentPanelVisible) return
    quickCommentPanelVisible = true
    panel.clearAnimation()
    // Posted so panel.height is measured; the panel starts one full height below its place and
    // slides up to zero.
    panel.post {
      panel.translationY = panel.height.toFloat()
      panel.alpha = 1f
      panel.visibility = View.VISIBLE
      panel.animate()
        .translationY(0f)
        .setDuration(QUICK_COMMENT_PANEL_ANIMATION_DURATION_MS)
        .start()
    }
  }

  private fun hideQuickCommentPanel() {
    val panel = binding.contentDetailFullscreenQuickCommentPanel
    // The flag flips at once, so taps during the slide-out are no longer swallowed by
    // hideQuickCommentPanelIfVisible.
    if (!quickCommentPanelVisible) return
    quickCommentPanelVisible = false
    panel.clearAnimation()
    // Slides down by its own height, then the end action hides it and resets translationY.
    panel.animate()
      .translationY(panel.height.toFloat())
      .setDuration(QUICK_COMMENT_PANEL_ANIMATION_DURATION_MS)
      .withEndAction {
        panel.visibility = View.GONE
        panel.translationY = 0f
      }
      .start()
  }

  /**
   * Returns true when it closed the panel, letting click handlers stop after the dismiss.
   */
  private fun hideQuickCommentPanelIfVisible(): Boolean {
    if (!quickCommentPanelVisible) return false
    hideQuickCommentPanel()
    return true
  }

  /**
   * Guards run in order: policy, current item, comment id, pending interaction, then login, which
   * may finish the activity.
   */
  private fun submitQuickComment(comment: QuickCommentResp) {
    if (!ContentDetailInteractionPolicy.isEnabled()) return
    val item = currentItem ?: return
    val quickCommentId = comment.id ?: return
    if (interactionLoading) return
    if (!ensureLoggedIn()) return

    hideQuickCommentPanel()
    // Item restored if the request fails.
    val previousInteractionItem = item
    // Optimistic update; reverted when the request fails.
    val optimisticItem = item.copy(
      commentCount = item.commentCount + 1,
      liveComments = appendLiveComment(item.liveComments, comment.content),
    )
    // The comment count and the live-comment list change together: 4 comments with two live lines
    // become 5 with three.
    interactionLoading = true
    syncPlaylistInteraction(optimisticItem)
    renderInteraction(optimisticItem)
    renderLiveComments()
    showPlaybackControls()

    lifecycleScope.launch {
      // Uses the optimistic item's id, which equals the original's because only counts and
      // comments changed.
      val result = repository.createVideoComment(videoId = optimisticItem.videoId, quickCommentId = quickCommentId)
      result
        .onSuccess {
          interactionLoading = false
          Toast.makeText(
            this@VideoFullscreenPlayActivity,
            R.string.content_detail_video_comment_success,
            Toast.LENGTH_SHORT,
          ).show()
        }
        .onFailure {
          // Rolls the playlist back to the item captured before the update and redraws whatever
          // current item results.
          syncPlaylistInteraction(previousInteractionItem)
          currentItem?.let {
            renderInteraction(it)
          }
          renderLiveComments()
          interactionLoading = false
          Toast.makeText(
            this@VideoFullscreenPlayActivity,
            R.string.content_detail_video_comment_sync_failed,
            Toast.LENGTH_SHORT,
          ).show()
        }
    }
  }

  /**
   * Resets the UI for a newly selected video. Duration comes from the item, the loading spinner is
   * shown, and the action shows the pause icon because playCurrent always autoplays.
   */
  private fun renderCurrentItem(progressMs: Long) {
    val item = currentItem ?: return
    durationMs = item.durationMs
    lastKnownProgressMs = progressMs.coerceAtLeast(0L)
    binding.contentDetailFullscreenTitle.text = item.title
    renderInteraction(item)
    renderProgress(progressMs)
    binding.contentDetailFullscreenLoading.visibility = View.VISIBLE
    renderPlayAction(playing = true)
    renderLiveComments(playing = true)
    loadLiveCommentsForCurrentItemIfNeeded()
    showPlaybackControls()
  }

  /**
   * Marks playback as expected but not yet confirmed; onPlaying sets the actual flag when the
   * player starts. The URL comes from the item for the selected quality.
   */
  private fun playCurrent(startPositionMs: Long) {
    val item = currentItem ?: return
    currentPlayerExpectedPlaying = true
    currentPlayerActualPlaying = false
    val url = item.mediaUrl(selectedQuality)
    playerController.setMediaUrl(
      url = url,
      autoPlay = true,
      startPositionMs = startPositionMs,
    )
  }

  private fun togglePlayback() {
    // Branches on the player-confirmed flag, so a tap while still loading (actual false) issues
    // another play() rather than a pause.
    if (currentPlayerActualPlaying) {
      currentPlayerExpectedPlaying = false
      currentPlayerActualPlaying = false
      stopProgressSync()
      playerController.pause()
      renderLiveComments(playing = false)
      // When paused, the controls stay up with no auto-hide timer.
      showPlaybackControls(scheduleAutoHide = false)
    } else {
      currentPlayerExpectedPlaying = true
      playerController.play()
      renderLiveComments(playing = true)
      showPlaybackControls()
    }
  }

  private fun toggleLike() {
    if (!ContentDetailInteractionPolicy.isEnabled()) return
    val item = currentItem ?: return
    if (interactionLoading) return
    if (!ensureLoggedIn()) return
    // The flag flips first, and the new count comes from delta on the old one, before any request
    // is sent.
    val nextLiked = !item.liked
    interactionLoading = true
    val optimisticItem = item.copy(
      liked = nextLiked,
      likeCount = item.likeCount.delta(nextLiked),
    )
    syncPlaylistInteraction(optimisticItem)
    renderInteraction(optimisticItem)
    showPlaybackControls()
    lifecycleScope.launch {
      // A course request toggles the course, not the single video, and syncPlaylistInteraction
      // copies the flip to every entry.
      val courseId = request?.courseId
      val result = if (courseId != null) {
        repository.toggleCourseLike(courseId = courseId)
      } else {
        repository.toggleVideoLike(videoId = optimisticItem.videoId)
      }
      result
        .onSuccess {
          interactionLoading = false
        }
        .onFailure {
          // Restores the item captured before the flip, keeping any live comments loaded since.
          syncPlaylistInteraction(
            item.copy(
              liveComments = playlist.firstOrNull { it.videoId == item.videoId }?.liveComments ?: item.liveComments,
            ),
          )
          currentItem?.let {
            renderInteraction(it)
          }
          interactionLoading = false
          Toast.makeText(
            this@VideoFullscreenPlayActivity,
            R.string.content_detail_video_like_sync_failed,
            Toast.LENGTH_SHORT,
          ).show()
        }
    }
  }

  /**
   * Same optimistic flow as toggleLike, applied to the favourite flag and count.
   */
  private fun toggleFavorite() {
    if (!ContentDetailInteractionPolicy.isEnabled()) return
    val item = currentItem ?: return
    if (interactionLoading) return
    if (!ensureLoggedIn()) return
    val nextFavorited = !item.favorited
    interactionLoading = true
    val optimisticItem = item.copy(
      favorited = nextFavorited,
      favoriteCount = item.favoriteCount.delta(nextFavorited),
    )
    syncPlaylistInteraction(optimisticItem)
    renderInteraction(optimisticItem)
    showPlaybackControls()
    lifecycleScope.launch {
      val courseId = request?.courseId
      val result = if (courseId != null) {
        repository.toggleCourseFavorite(courseId = courseId)
      } else {
        repository.toggleVideoFavorite(videoId = optimisticItem.videoId)
      }
      result
        .onSuccess {
          interactionLoading = false
        }
        .onFailure {
          // Restores the item captured before the flip, keeping any live comments loaded since.
          syncPlaylistInteraction(
            item.copy(
              liveComments = playlist.firstOrNull { it.videoId == item.videoId }?.liveComments ?: item.liveComments,
            ),
          )
          currentItem?.let {
            renderInteraction(it)
          }
          interactionLoading = false
          Toast.makeText(
            this@VideoFullscreenPlayActivity,
            R.string.content_detail_video_favorite_sync_failed,
            Toast.LENGTH_SHORT,
          ).show()
        }
    }
  }

  private fun ensureLoggedIn(): Boolean {
    // A missing or unresolved auth capability counts as logged out. When logged out, the activity
    // finishes with openLoginOnPortrait set, so callers must stop when this returns false.
    if (authCapability()?.isLoggedIn() == true) {
      return true
    }
    finishWithCurrentResult(completed = false, replayOnPortrait = false, openLoginOnPortrait = true)
    return false
  }

  private fun authCapability(): AuthCapability? {
    // Resolution errors are caught and turned into null.
    return runCatching {
      Aster.resolve(AuthCapability::class.java)
    }.getOrNull()
  }

  /**
   * Example: at the last of three entries, getOrNull(3) is null and the activity finishes with
   * completed and replayOnPortrait set.
   */
  private fun playNextOrFinish() {
    val item = currentItem ?: run {
      finishWithCurrentResult(completed = true, replayOnPortrait = true)
      return
    }
    val index = playlist.indexOfFirst { it.videoId == item.videoId }
    // The next entry's stored progress is dropped so it starts from the beginning.
    val nextItem = playlist.getOrNull(index + 1)?.copy(progressMs = 0L)
    if (nextItem == null) {
      finishWithCurrentResult(completed = true, replayOnPortrait = true)
      return
    }
    currentItem = nextItem
    syncPlaylistPlaybackProgress(nextItem.videoId, 0L)
    renderCurrentItem(0L)
    playCurrent(0L)
  }

  private fun renderProgress(positionMs: Long) {
    // A zero duration means unknown: the upper clamp becomes Long.MAX_VALUE and the bar's max is
    // 0.
    val duration = durationMs.coerceAtLeast(0L)
    val clamped = positionMs.coerceIn(0L, duration.takeIf { it > 0L } ?: Long.MAX_VALUE)
    // A zero reading overwrites the last known position only while dragging or when nothing is
    // known yet. For example, with 30000 known and a reading of 0, the value stays 30000.
    if (clamped > 0L || trackingProgress || lastKnownProgressMs == 0L) {
      lastKnownProgressMs = clamped
    }
    // SeekBar works in Int, so values above Int.MAX_VALUE ms are capped before conversion.
    binding.contentDetailFullscreenProgress.max = duration.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    if (!trackingProgress) {
      binding.contentDetailFullscreenProgress.progress =
        clamped.coerceAtMost(Int.MAX_VALUE.toLong()).toInt().coerceIn(0, binding.contentDetailFullscreenProgress.max)
    }
    // The same label goes to both the bottom panel and the play panel.
    val text = getString(
      R.string.content_detail_video_fullscreen_time,
      formatPlaybackTime(clamped),
      formatPlaybackTime(duration),
    )
    binding.contentDetailFullscreenTime.text = text
    binding.contentDetailFullscreenPlayPanelTime.text = text
  }

  private fun renderPlayAction(playing: Boolean) {
    val iconRes = if (playing) {
      R.drawable.content_detail_ic_state_pause
    } else {
      R.drawable.content_detail_ic_state_play
    }
    val descriptionRes = if (playing) {
      R.string.content_detail_video_pause
    } else {
      R.string.content_detail_video_play
    }
    binding.contentDetailFullscreenPlayAction.setImageResource(iconRes)
    binding.contentDetailFullscreenPlayAction.contentDescription = getString(descriptionRes)
    binding.contentDetailFullscreenPlayPanel.contentDescription = getString(descriptionRes)
  }

  private fun renderInteraction(item: VideoFullscreenItem) {
    // With interactions disabled, the bar is hidden and no icon or count is touched.
    val enabled = ContentDetailInteractionPolicy.isEnabled()
    if (!enabled) {
      binding.contentDetailFullscreenInteractionBar.visibility = View.GONE
      return
    }
    binding.contentDetailFullscreenLikeIcon.setImageResource(
      if (item.liked) {
        R.drawable.content_detail_ic_like_selected
      } else {
        R.drawable.content_detail_ic_like
      },
    )
    binding.contentDetailFullscreenFavoriteIcon.setImageResource(
      if (item.favorited) {
        R.drawable.content_detail_ic_favorite_selected
      } else {
        R.drawable.content_detail_ic_favorite
      },
    )
    binding.contentDetailFullscreenLikeCount.text =
      formatInteractionCount(item.likeCount, getString(R.string.content_detail_video_like))
    binding.contentDetailFullscreenCommentCount.text =
      formatInteractionCount(item.commentCount, getString(R.string.content_detail_video_comment))
    // Courses hide the comment button.
    binding.contentDetailFullscreenComment.visibility =
      if (request?.courseId == null) View.VISIBLE else View.GONE
    binding.contentDetailFullscreenFavoriteCount.text =
      formatInteractionCount(item.favoriteCount, getString(R.string.content_detail_video_favorite))
  }

  /**
   * Defaults to the player-confirmed state, so live comments scroll only while video is really
   * playing.
   */
  private fun renderLiveComments(playing: Boolean = currentPlayerActualPlaying) {
    val item = currentItem ?: return
    liveCommentBinder.render(
      comments = item.liveComments,
      enabled = liveCommentsEnabled,
      playing = playing,
    )
  }

  /**
   * Fetches at most three comments once per video, only when live comments are on, the request is
   * not a course and the item has none yet. A failed load leaves liveCommentVideoId set, so that
   * video is not retried until the switch is turned on again.
   */
  private fun loadLiveCommentsForCurrentItemIfNeeded() {
    if (!ContentDetailInteractionPolicy.isEnabled()) return
    val item = currentItem ?: return
    if (!liveCommentsEnabled || request?.courseId != null) return
    if (item.liveComments.isNotEmpty()) return
    if (liveCommentVideoId == item.videoId) return
    liveCommentVideoId = item.videoId
    liveCommentJob?.cancel()
    // Cancelling the earlier job means only the latest video's load can land.
    liveCommentJob = lifecycleScope.launch {
      repository.loadContentComments(contentId = item.videoId, pageSize = 3).onSuccess { page ->
        val updatedItem = (playlist.firstOrNull { it.videoId == item.videoId } ?: item).copy(
          liveComments = page.first.mapNotNull { it.content?.takeIf { text -> text.isNotBlank() } },
        )
        // The playlist entry is updated even if the user moved on, so a later return to that video
        // skips the load. The view redraws only when that video is still current.
        syncPlaylistLiveComments(updatedItem)
        if (currentItem?.videoId == updatedItem.videoId) {
          renderLiveComments()
        }
      }
    }
  }

  private fun appendLiveComment(comments: List<String>, content: String?): List<String> {
    // Null or blank text leaves the list unchanged.
    val comment = content?.takeIf { it.isNotBlank() } ?: return comments
    return comments + comment
  }

  private fun syncPlaylistLiveComments(updatedItem: VideoFullscreenItem) {
    val currentVideoId = currentItem?.videoId
    playlist = playlist.map { item ->
      if (item.videoId == updatedItem.videoId) updatedItem else item
    }
    // Re-reads the current item from the new list so an update to it becomes visible.
    currentItem = playlist.find { currentVideoId != null && it.videoId == currentVideoId } ?: currentItem
  }

  /**
   * Examples: 0 gives emptyText, 9999 gives 9999, 20000 gives 2 plus the unit, and 12345 gives 1.2
   * plus the unit because %.1f rounds 1.2345. Negative counts are treated as 0.
   */
  private fun formatInteractionCount(count: Int, emptyText: String): String {
    val safeCount = count.coerceAtLeast(0)
    val wanUnit = getString(R.string.content_detail_count_ten_thousand_unit)
    return when {
      safeCount == 0 -> emptyText
      safeCount < COUNT_WAN_UNIT -> safeCount.toString()
      safeCount % COUNT_WAN_UNIT == 0 -> "${safeCount / COUNT_WAN_UNIT}$wanUnit"
      else -> "%.1f%s".format(safeCount / COUNT_WAN_UNIT.toDouble(), wanUnit)
    }
  }

  private fun showPlaybackControls(scheduleAutoHide: Boolean = true) {
    playbackControlsVisible = true
    renderPlaybackControlsVisibility()
    // The timer runs only when asked for and the player is confirmed playing; otherwise any
    // pending timer is cancelled and the controls stay.
    if (scheduleAutoHide && currentPlayerActualPlaying) {
      scheduleControlsAutoHide()
    } else {
      stopControlsAutoHide()
    }
  }

  private fun renderPlaybackControlsVisibility() {
    val visibility = if (playbackControlsVisible) View.VISIBLE else View.GONE
    binding.contentDetailFullscreenPlayPanel.visibility = visibility
    binding.contentDetailFullscreenInteractionBar.visibility =
      if (ContentDetailInteractionPolicy.isEnabled()) visibility else View.GONE
    binding.contentDetailFullscreenBottomPanel.visibility = visibility
  }

  private fun scheduleControlsAutoHide() {
    // Cancels any earlier timer so the two seconds restart from the latest call.
    stopControlsAutoHide()
    controlsAutoHideJob = lifecycleScope.launch {
      delay(CONTROLS_AUTO_HIDE_DELAY_MS)
      playbackControlsVisible = false
      renderPlaybackControlsVisibility()
    }
  }

  private fun stopControlsAutoHide() {
    controlsAutoHideJob?.cancel()
    controlsAutoHideJob = null
  }

  private fun currentProgressMs(): Long {
    // For example, 0 from the player with 45000 known gives 45000.
    return playerController.currentPositionMs().takeIf { it > 0L } ?: lastKnownProgressMs
  }

  private fun syncPlaylistInteraction(updatedItem: VideoFullscreenItem) {
    val currentVideoId = currentItem?.videoId
    val isCourseRequest = request?.courseId != null
    // A course shares one interaction state across all of its videos.
    playlist = if (isCourseRequest) {
      // Every entry takes the new flags and counts while keeping its other fields, such as id and
      // progress.
      playlist.map { item ->
        item.copy(
          liked = updatedItem.liked,
          favorited = updatedItem.favorited,
          likeCount = updatedItem.likeCount,
          favoriteCount = updatedItem.favoriteCount,
          commentCount = updatedItem.commentCount,
        )
      }
    } else {
      // Outside courses, only the matching video is replaced.
      playlist.map { item ->
        if (item.videoId == updatedItem.videoId) updatedItem else item
      }
    }
    // Falls back to the updated item when the current video is not in the list.
    currentItem = playlist.find { currentVideoId != null && it.videoId == currentVideoId } ?: updatedItem
  }

  private fun syncPlaylistPlaybackProgress(videoId: Long?, progressMs: Long) {
    // A null id changes nothing, and negative progress is stored as 0.
    if (videoId == null) return
    playlist = playlist.map { item ->
      if (item.videoId == videoId) {
        item.copy(progressMs = progressMs.coerceAtLeast(0L))
      } else {
        item
      }
    }
  }

  private fun startProgressSync() {
    // A running poll is kept, so repeated onPlaying calls do not start a second loop.
    if (progressSyncJob?.isActive == true) return
    progressSyncJob = lifecycleScope.launch {
      while (isActive) {
        delay(PROGRESS_SYNC_INTERVAL_MS)
        // Each tick refreshes the duration when the player knows it and redraws from the player
        // position. The loop ends when the job is cancelled or the lifecycle scope ends.
        durationMs = playerController.currentDurationMs().takeIf { it > 0L } ?: durationMs
        renderProgress(playerController.currentPositionMs())
      }
    }
  }

  private fun stopProgressSync() {
    progressSyncJob?.cancel()
    progressSyncJob = null
  }

  private fun finishWithCurrentResult(
    completed: Boolean,
    replayOnPortrait: Boolean,
    openCommentOnPortrait: Boolean = false,
    openLoginOnPortrait: Boolean = false,
  ) {
    // Only the first call acts; later calls return at once.
    if (resultSent) return
    resultSent = true
    val item = currentItem
    if (item == null) {
      finish()
      return
    }
    // A replay request returns position 0. Either way, the position is saved into the playlist
    // first, so the returned entry and the top-level progress agree.
    val progressMs = if (replayOnPortrait) 0L else currentProgressMs()
    syncPlaylistPlaybackProgress(item.videoId, progressMs)
    // Falls back to the current item with the chosen progress when it is not in the playlist.
    val resultItem = playlist.firstOrNull { it.videoId == item.videoId } ?: item.copy(progressMs = progressMs)
    val result = VideoFullscreenResult(
      videoId = resultItem.videoId,
      progressMs = progressMs,
      completed = completed,
      shouldReplayOnPortrait = replayOnPortrait,
      selectedQuality = selectedQuality,
      liked = resultItem.liked,
      favorited = resultItem.favorited,
      likeCount = resultItem.likeCount,
      favoriteCount = resultItem.favoriteCount,
      commentCount = resultItem.commentCount,
      playlist = playlist,
      openCommentOnPortrait = openCommentOnPortrait,
      openLoginOnPortrait = openLoginOnPortrait,
    )
    // Serialised as JSON under EXTRA_RESULT, mirroring how the request arrives.
    val data = Intent().putExtra(EXTRA_RESULT, Gson().toJson(result))
    setResult(RESULT_OK, data)
    finish()
  }

  private fun formatPlaybackTime(timeMs: Long): String {
    // Examples: 65000 ms gives 01:05 and 3725000 ms gives 1:02:05. Hours appear only from one hour
    // up and are not zero-padded.
    val totalSeconds = timeMs.coerceAtLeast(0L) / 1000
    val hours = totalSeconds / SECONDS_PER_HOUR
    val minutes = totalSeconds % SECONDS_PER_HOUR / SECONDS_PER_MINUTE
    val seconds = totalSeconds % SECONDS_PER_MINUTE
    return if (hours > 0L) {
      "%d:%02d:%02d".format(hours, minutes, seconds)
    } else {
      "%02d:%02d".format(minutes, seconds)
    }
  }

  private fun readLiveCommentsEnabled(): Boolean {
    // Without a stored choice, the request's flag is used, or true when the request has none; the
    // policy must also be on.
    return ContentDetailInteractionPolicy.isEnabled() &&
      liveCommentPreferences.getBoolean(LIVE_COMMENT_PREF_KEY_ENABLED, request?.liveCommentsEnabled ?: true)
  }

  private fun dpToPx(dp: Int): Int {
    // Rounds to the nearest pixel: 340 dp at density 2.625 is 892.5, and adding 0.5 then
    // truncating gives 893.
    return (dp * resources.displayMetrics.density + 0.5f).toInt()
  }

  companion object {
    internal const val EXTRA_REQUEST = "content_detail_extra_fullscreen_request"
    internal const val EXTRA_RESULT = "content_detail_extra_fullscreen_result"
    private const val LIVE_COMMENT_PREFS_NAME = "content_detail_video_live_comments"
    private const val LIVE_COMMENT_PREF_KEY_ENABLED = "enabled"
    private const val QUICK_COMMENT_PANEL_ANIMATION_DURATION_MS = 220L
    private const val CONTROLS_AUTO_HIDE_DELAY_MS = 2000L
    private const val PROGRESS_SYNC_INTERVAL_MS = 500L
    private const val SECONDS_PER_HOUR = 3600L
    private const val SECONDS_PER_MINUTE = 60L
    private const val COUNT_WAN_UNIT = 10_000

    /**
     * Encodes the request as JSON under EXTRA_REQUEST, the form onCreate decodes.
     */
    fun buildIntent(activity: Activity, request: VideoFullscreenRequest): Intent =
      Intent(activity, VideoFullscreenPlayActivity::class.java)
        .putExtra(EXTRA_REQUEST, Gson().toJson(request))
  }
}
