/*
 * Runs a video play screen by keeping one immutable VideoPlayUiState in a StateFlow, which load
 * replaces as a whole and every other method updates by copying. One-off VideoPlayEffect events go
 * out through a shared flow. load picks one of four loading paths by entry mode. Each path resets
 * the state, then fills in the video list, current index, start position and duration from the
 * repository inside a cancellable job. Player callbacks fold player facts into the state and
 * trigger progress, history and browse-count reports, which in-memory id sets deduplicate. Like,
 * favorite and quick comment changes are applied optimistically, allowed one at a time by
 * interactionLoading, and rolled back with an effect if the request fails.
 */
package com.brivelix.content.detail.impl.viewmodel

import androidx.lifecycle.viewModelScope

import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.content.detail.impl.ContentDetailInteractionPolicy
import com.brivelix.content.detail.impl.data.repository.ContentDetailRepository
import com.brivelix.content.detail.impl.model.state.VideoItemUiModel
import com.brivelix.content.detail.impl.model.state.VideoPlayUiState
import com.brivelix.content.detail.impl.model.state.VideoQuality
import com.brivelix.content.detail.impl.model.transmit.resp.QuickCommentResp
import com.brivelix.content.detail.impl.ui.video.VideoFullscreenItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 视频播放页 ViewModel。
 *
 * 管理视频页的加载、播放、暂停、切换、错误和副作用。
 */
class VideoPlayViewModel : CommonViewModel() {
    private companion object {
        const val TAG = "VideoPlayViewModel"
        const val PROGRESS_REPORT_TAG = "VideoProgressReport"
        /**
         * Fallback length of three minutes, used wherever a video or the player reports a duration
         * of zero or less.
         */
        const val DEFAULT_DURATION_MS = 180000L
        const val START_PLAYBACK_POSITION_MS = 0L
        /**
         * History is recorded only after a video longer than this has played at least this far; a
         * video of this length or shorter qualifies at any position.
         */
        const val HISTORY_REPORT_THRESHOLD_MS = 3000L
        /**
         * Turns a progress/duration ratio into a whole percent for log text, so 45000 ms of 180000
         * ms gives 25%.
         */
        const val PROGRESS_PERCENT_DENOMINATOR = 100L
        /**
         * Effects are not replayed to later collectors. The one-slot buffer lets an emission
         * proceed while the slot is free, instead of waiting for a collector.
         */
        const val EFFECT_BUFFER_CAPACITY = 1
        /**
         * Codes compared with interactionContentType. The article code makes interactions target
         * the article id instead of the video id.
         */
        const val CONTENT_TYPE_VIDEO = 3
        const val CONTENT_TYPE_ARTICLE = 2
    }

    /**
     * Single source of truth: load paths replace it outright, while every other method changes it
     * through copy.
     */
    private val mutableUiState = MutableStateFlow(VideoPlayUiState())
    private val mutableEffects = MutableSharedFlow<VideoPlayEffect>(extraBufferCapacity = EFFECT_BUFFER_CAPACITY)
    private val repository = ContentDetailRepository()
    /**
     * Ids already sent as browsing history during this view model's life. It holds video ids and,
     * on article-video pages, article ids, so each id is sent at most once.
     */
    private val reportedVideoIds = mutableSetOf<Long>()
    /**
     * Video ids whose browse count has already been added, so paging back to a video does not
     * count it again.
     */
    private val reportedVideoBrowseCountIds = mutableSetOf<Long>()
    /**
     * Kept apart from viewModelScope so that progress uploads started while the page is leaving
     * are not cancelled with it. SupervisorJob stops one failed upload from cancelling the others.
     */
    private val progressReportScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Only the most recent load may run; load cancels this job before starting another.
     */
    private var loadJob: Job? = null
    /**
     * Holds the latest like, favorite or comment request. New requests are gated by
     * interactionLoading, not by this job.
     */
    private var interactionJob: Job? = null
    private var quickCommentJob: Job? = null
    private var liveCommentJob: Job? = null
    private var progressReportJob: Job? = null

    /** 当前视频播放页状态流。 */
    val uiState: StateFlow<VideoPlayUiState> = mutableUiState.asStateFlow()

    /** 播放器副作用流。 */
    val effects: SharedFlow<VideoPlayEffect> = mutableEffects.asSharedFlow()

    /** 初始化视频播放。 */
    fun load(entryMode: String, videoId: Long, collectionId: Long, articleId: Long = 0L, feedVideoIds: List<Long> = emptyList()) {
        // Cancelling first stops a slower earlier load from overwriting the state built for the
        // new entry.
        loadJob?.cancel()
        when (entryMode) {
            "single_video" -> {
                // A single video opened with more than one feed id becomes a swipeable feed; with
                // one id or none, only that video loads.
                if (feedVideoIds.size > 1) {
                    loadFeedVideos(videoId, feedVideoIds)
                } else {
                    loadSingleVideo(videoId)
                }
            }

            "feed_video" -> loadFeedVideos(videoId, feedVideoIds)
            "video_article" -> loadArticleVideo(articleId)
            "collection" -> loadCollection(collectionId, videoId.takeIf { it > 0L } ?: feedVideoIds.firstOrNull() ?: 0L)
            else -> mutableUiState.value = VideoPlayUiState(loading = false, errorMessage = "视频进入模式无效")
        }
    }

    /**
     * Builds a feed by loading the requested video first. It switches to collection mode if that
     * video has an enabled collection that loads. Otherwise it loads the remaining ids one after
     * another and leaves out any that fail.
     */
    private fun loadFeedVideos(videoId: Long, feedVideoIds: List<Long>) {
        // For example, videoId 7 with feed [0, 3, 7, 3] gives [3, 7], and videoId 7 with feed [3,
        // 5] gives [7, 3, 5].
        val normalizedVideoIds = normalizedFeedVideoIds(videoId, feedVideoIds)
        if (videoId <= 0L || normalizedVideoIds.isEmpty()) {
            mutableUiState.value = VideoPlayUiState(
                entryMode = "feed_video",
                loading = false,
                errorMessage = "视频参数无效",
            )
            return
        }

        // Replaces any previous list with a fresh state for the requested id before the network
        // calls start.
        mutableUiState.value = VideoPlayUiState(
            entryMode = "feed_video",
            currentVideoId = videoId,
        )
        loadJob = viewModelScope.launch {
            // The requested video decides the outcome: if it fails, the whole feed ends in an
            // error state and no other ids are fetched.
            val initialVideo = repository.loadSingleVideo(videoId)
            val loadedItems = mutableMapOf<Long, VideoItemUiModel>()
            initialVideo.onSuccess { item ->
                val collectionId = item.enabledCollectionId
                // If the collection loads, loadCollectionFromDetailItem has already published a
                // collection state and this feed load stops. If the collection fails, the feed
                // continues with this item.
                if (collectionId != null && loadCollectionFromDetailItem(item, collectionId)) {
                    return@launch
                }
                loadedItems[item.videoId] = item
            }.onFailure { throwable ->
                mutableUiState.value = VideoPlayUiState(
                    entryMode = "feed_video",
                    currentVideoId = videoId,
                    loading = false,
                    errorMessage = throwable.message ?: "视频加载失败",
                )
                return@launch
            }

            // The requested id is skipped because it is already loaded. A failure for any other id
            // is only logged, and that id is missing from the result.
            normalizedVideoIds.forEach { id ->
                if (id == videoId) return@forEach
                repository.loadSingleVideo(id).onSuccess { item ->
                    loadedItems[item.videoId] = item
                }.onFailure { throwable ->
                    logProgressReportDebug("Skip feed video item load failed: videoId=$id", throwable)
                }
            }

            // Rebuilds the list in feed order from whatever loaded. Ids [3, 7, 5] with 5 failing
            // give [item3, item7].
            val videos = normalizedVideoIds.mapNotNull { id -> loadedItems[id] }
            // In that example the requested id 7 is at index 1. If it is absent, the feed starts
            // at index 0.
            val initialIndex = videos.indexOfFirst { it.videoId == videoId }.coerceAtLeast(0)
            val currentVideo = videos[initialIndex]
            val initialDurationMs = currentVideo.durationMs.takeIf { it > 0L } ?: DEFAULT_DURATION_MS
            // Playback starts at the fixed start position. The item's saved progressMs is only
            // logged and never used as the start.
            val initialStartMs = resolveStartProgressMs()
            logProgressReportDebug(
                "Load feed videos progress: requestedInitialVideoId=$videoId, videoCount=${videos.size}, " +
                    "initialIndex=$initialIndex, videoId=${currentVideo.videoId}, " +
                    "historyProgressMs=${currentVideo.progressMs}, durationMs=${currentVideo.durationMs}, " +
                    "resolvedDurationMs=$initialDurationMs, ratio=${progressRatioText(currentVideo.progressMs, initialDurationMs)}, " +
                    "willStartMs=$initialStartMs",
            )
            mutableUiState.value = VideoPlayUiState(
                entryMode = "feed_video",
                currentVideoId = currentVideo.videoId,
                currentIndex = initialIndex,
                videos = videos,
                loading = false,
                isPlaying = true,
                playbackPositionMs = initialStartMs,
                durationMs = initialDurationMs,
            )
            // Only the video actually shown is counted now; the others are counted when they are
            // selected or auto-advanced to.
            reportVideoBrowseCountOnce(currentVideo.videoId)
        }
    }

    /** 切换当前可播放分页。 */
    fun onPageSelected(index: Int) {
        val state = mutableUiState.value
        // Out-of-range indexes and locked items are ignored, so the state stays on the previous
        // page.
        val target = state.videos.getOrNull(index)?.takeIf { !it.locked } ?: return
        // Reports where the outgoing video stopped, using the position from the state read before
        // the update. Reselecting the same page reports nothing.
        if (index != state.currentIndex) {
            reportVideoProgress(
                video = state.currentVideo,
                progressMs = state.playbackPositionMs,
                collectionId = state.collectionId,
            )
        }
        val durationMs = target.durationMs.takeIf { it > 0L } ?: DEFAULT_DURATION_MS
        val startPlaybackPositionMs = resolveStartProgressMs()
        logProgressReportDebug(
            "Select video page: index=$index, videoId=${target.videoId}, " +
                "historyProgressMs=${target.progressMs}, durationMs=${target.durationMs}, " +
                "resolvedDurationMs=$durationMs, ratio=${progressRatioText(target.progressMs, durationMs)}, " +
                "willStartMs=$startPlaybackPositionMs, collectionId=${target.collectionId ?: state.collectionId}",
        )
        // Live comments are cleared because they belong to the previous video; the new video gets
        // a fresh position and the resolved duration.
        mutableUiState.update {
            it.copy(
                currentIndex = index,
                currentVideoId = target.videoId,
                liveComments = emptyList(),
                isPlaying = true,
                isBuffering = false,
                playbackPositionMs = startPlaybackPositionMs,
                durationMs = durationMs,
            )
        }
        reportVideoBrowseCountOnce(target.videoId)
    }

    /** 更新播放器播放状态。 */
    fun setPlaying(playing: Boolean) {
        val state = mutableUiState.value
        // Play/pause requests are ignored while an error is shown or no video is current.
        if (state.errorMessage != null || state.currentVideo == null) return
        mutableUiState.update { current ->
            current.copy(isPlaying = playing, isBuffering = false)
        }
    }

    /** 页面离开时暂停播放。 */
    fun pause() {
        // Unlike setPlaying, a pause is applied even in an error or empty state.
        mutableUiState.update { state ->
            state.copy(isPlaying = false, isBuffering = false)
        }
    }

    /** 应用回到前台后恢复播放。 */
    fun resumeFromBackground() {
        val state = mutableUiState.value
        if (state.errorMessage != null || state.currentVideo == null) return
        mutableUiState.update { current ->
            current.copy(isPlaying = true, isBuffering = false)
        }
    }

    /** 页面销毁时释放播放器状态。 */
    fun releasePlayback() {
        // The position is reset to 0 without any report, so the last position has to be reported
        // before this call or it is lost.
        mutableUiState.update { state ->
            state.copy(
                isPlaying = false,
                isBuffering = false,
                playbackPositionMs = 0L,
            )
        }
    }

    /** 更新准备完成后的总时长。 */
    fun onPlayerPrepared(durationMs: Long): Boolean {
        // Compare-and-set loop: the new state is built from a snapshot and the whole step is
        // retried if another update replaced the state in between. This works like update while
        // keeping the snapshot available for the log line.
        do {
            val before = mutableUiState.value
            // A prepared duration of zero or less keeps the duration already in the state.
            val resolvedDurationMs = durationMs.takeIf { it > 0L } ?: before.durationMs
            logProgressReportDebug(
                "Player prepared progress analysis: videoId=${before.currentVideoId}, " +
                    "currentProgressMs=${before.playbackPositionMs}, preparedDurationMs=$durationMs, " +
                    "stateDurationMs=${before.durationMs}, ratio=${progressRatioText(before.playbackPositionMs, resolvedDurationMs)}, " +
                    "ignoreHistory=true",
            )
            // The position is clamped into the duration, so 200000 ms against a prepared 150000 ms
            // becomes 150000.
            val next = before.copy(
                loading = false,
                isBuffering = false,
                playbackPositionMs = before.playbackPositionMs.coerceIn(0L, resolvedDurationMs),
                durationMs = resolvedDurationMs,
            )
        } while (!mutableUiState.compareAndSet(before, next))
        return false
    }

    /** 更新播放器开始播放事实。 */
    fun onPlayerPlaying() {
        // A player fact, so it is applied without the error and current-video guard that
        // setPlaying uses.
        mutableUiState.update { state ->
            state.copy(isPlaying = true, isBuffering = false)
        }
    }

    /** 更新播放器停止播放事实。 */
    fun onPlayerPaused(positionMs: Long, durationMs: Long) {
        // A pause uploads the clamped position and may record history, then stores that position
        // so a later page switch reports from it.
        val state = mutableUiState.value
        val resolvedDurationMs = durationMs.takeIf { it > 0L } ?: state.durationMs
        // A position of -5 ms becomes 0, and 400000 ms in a 180000 ms video becomes 180000.
        val resolvedPositionMs = positionMs.coerceIn(0L, resolvedDurationMs)
        reportVideoProgress(
            video = state.currentVideo,
            progressMs = resolvedPositionMs,
            collectionId = state.collectionId,
        )
        maybeReportVideoHistory(
            videoId = state.currentVideo?.videoId,
            positionMs = resolvedPositionMs,
            durationMs = resolvedDurationMs,
        )
        // The duration is read again from the latest state, so a non-positive player duration
        // keeps whatever duration the state holds now.
        mutableUiState.update {
            it.copy(
                isPlaying = false,
                isBuffering = false,
                playbackPositionMs = resolvedPositionMs,
                durationMs = durationMs.takeIf { duration -> duration > 0L } ?: it.durationMs,
            )
        }
    }

    /** 主动上报当前播放进度。 */
    fun reportCurrentPlaybackProgress(positionMs: Long, durationMs: Long) {
        // Sends the same reports as onPlayerPaused but leaves the playback state untouched.
        val state = mutableUiState.value
        val resolvedDurationMs = durationMs.takeIf { it > 0L } ?: state.durationMs
        val resolvedPositionMs = positionMs.coerceIn(0L, resolvedDurationMs)
        reportVideoProgress(
            video = state.currentVideo,
            progressMs = resolvedPositionMs,
            collectionId = state.collectionId,
        )
        maybeReportVideoHistory(
            videoId = state.currentVideo?.videoId,
            positionMs = resolvedPositionMs,
            durationMs = resolvedDurationMs,
        )
    }

    /** 更新播放器播放进度。 */
    fun onPlayerProgress(positionMs: Long, durationMs: Long) {
        // Progress ticks never upload progress. They only update the state and let
        // maybeReportVideoHistory record history once the threshold is crossed.
        val videoId = mutableUiState.value.currentVideoId
        val resolvedDurationMs = durationMs.takeIf { it > 0L } ?: mutableUiState.value.durationMs
        val resolvedPositionMs = positionMs.coerceIn(0L, resolvedDurationMs)
        mutableUiState.update {
            it.copy(
                playbackPositionMs = resolvedPositionMs,
                durationMs = resolvedDurationMs,
            )
        }
        maybeReportVideoHistory(
            videoId = videoId,
            positionMs = resolvedPositionMs,
            durationMs = resolvedDurationMs,
        )
    }

    /** 更新播放器缓冲状态。 */
    fun onPlayerBuffering(buffering: Boolean) {
        mutableUiState.update { state ->
            state.copy(isBuffering = buffering)
        }
    }

    /** 播放完成，自动进入下一个可播放视频。 */
    fun onPlayerCompleted(durationMs: Long) {
        // Completion counts as reaching the end, so history always passes the position check: a
        // 180000 ms video reports position 180000.
        val state = mutableUiState.value
        val completedDurationMs = durationMs.takeIf { it > 0L } ?: state.durationMs
        maybeReportVideoHistory(
            videoId = state.currentVideoId,
            positionMs = completedDurationMs,
            durationMs = completedDurationMs,
        )
        reportVideoProgress(
            video = state.currentVideo,
            progressMs = completedDurationMs,
            collectionId = state.collectionId,
        )
        // Set inside the loop only when an unlocked next item exists; the browse count is added
        // after the state has been committed.
        var nextVideoId: Long? = null
        do {
            val before = mutableUiState.value
            val nextIndex = before.currentIndex + 1
            val nextTarget = before.videos.getOrNull(nextIndex)?.takeIf { !it.locked }
            // When there is no next item, or the next one is locked, the same video stays current
            // at position 0 with isPlaying true, so it restarts.
            val next = if (nextTarget == null) {
                before.copy(
                    isPlaying = before.currentVideo != null,
                    isBuffering = false,
                    playbackPositionMs = 0L,
                    durationMs = durationMs.takeIf { it > 0L } ?: before.durationMs,
                )
            } else {
                // The next item gets its own duration, or the default, and the fixed start
                // position.
                val nextDurationMs = nextTarget.durationMs.takeIf { it > 0L } ?: DEFAULT_DURATION_MS
                nextVideoId = nextTarget.videoId
                before.copy(
                    currentIndex = nextIndex,
                    currentVideoId = nextTarget.videoId,
                    isPlaying = true,
                    isBuffering = false,
                    playbackPositionMs = resolveStartProgressMs(),
                    durationMs = nextDurationMs,
                )
            }
        } while (!mutableUiState.compareAndSet(before, next))
        nextVideoId?.let(::reportVideoBrowseCountOnce)
    }

    /** 更新播放器播放错误。 */
    fun onPlayerError(reason: String) {
        // The error message also blocks setPlaying and resumeFromBackground until a load replaces
        // the state.
        mutableUiState.update { state ->
            state.copy(
                loading = false,
                isPlaying = false,
                isBuffering = false,
                errorMessage = "视频播放失败: $reason",
            )
        }
    }

    /** 跳转到指定播放位置。 */
    fun seekTo(positionMs: Long) {
        // Clamps against the duration in the state, so seeking to 500000 ms in a 180000 ms video
        // lands at 180000.
        mutableUiState.update { state ->
            state.copy(
                playbackPositionMs = positionMs.coerceIn(0L, state.durationMs),
            )
        }
    }

    fun setLiveCommentsEnabled(enabled: Boolean) {
        // The interaction policy can veto turning comments on. Turning them off clears the shown
        // comments and cancels any fetch in flight.
        val newEnabled = ContentDetailInteractionPolicy.isEnabled() && enabled
        mutableUiState.update {
            val nextComments = if (newEnabled) it.liveComments else emptyList()
            it.copy(liveCommentsEnabled = newEnabled, liveComments = nextComments)
        }
        if (newEnabled) loadCurrentVideoLiveComments() else liveCommentJob?.cancel()
    }

    fun loadCurrentVideoLiveComments() {
        if (!ContentDetailInteractionPolicy.isEnabled()) return
        val state = mutableUiState.value
        val video = state.currentVideo ?: return
        // When comments are switched off, any stale list is cleared instead of fetching.
        if (!state.liveCommentsEnabled) {
            mutableUiState.update { it.copy(liveComments = emptyList()) }
            return
        }
        liveCommentJob?.cancel()
        liveCommentJob = viewModelScope.launch {
            // page.first holds the comment items; those with missing or blank content are dropped.
            repository.loadContentComments(interactionContentId(video), video.interactionContentType)
                .onSuccess { page ->
                    val messages = page.first.mapNotNull { it.content?.takeIf { content -> content.isNotBlank() } }
                    // The result is dropped if another video became current meanwhile, so comments
                    // never show under the wrong video.
                    mutableUiState.update { current ->
                        if (current.currentVideoId == video.videoId) current.copy(liveComments = messages) else current
                    }
                }
        }
    }

    /** 在标准与超清之间切换当前视频清晰度。 */
    fun switchQuality(positionMs: Long) {
        val state = mutableUiState.value
        val video = state.currentVideo ?: return
        // Only videos that offer both qualities can switch, and each call flips between SUPER_HIGH
        // and STANDARD.
        if (!video.hasSwitchableQuality) return
        val nextQuality = if (state.selectedQuality == VideoQuality.SUPER_HIGH) {
            VideoQuality.STANDARD
        } else {
            VideoQuality.SUPER_HIGH
        }
        // isBuffering is set to true while the new stream starts, and the caller's position is
        // kept so the new stream can resume from it.
        mutableUiState.update {
            it.copy(
                selectedQuality = nextQuality,
                isPlaying = state.isPlaying,
                isBuffering = true,
                playbackPositionMs = positionMs.coerceIn(0L, it.durationMs),
            )
        }
    }

    /** 用全屏播放器返回的结果刷新视频列表和播放状态。 */
    fun applyFullscreenPlaybackResult(
        videoId: Long,
        progressMs: Long,
        selectedQuality: VideoQuality,
        replayFromStart: Boolean,
        liked: Boolean,
        favorited: Boolean,
        likeCount: Int,
        favoriteCount: Int,
        commentCount: Int,
        playlist: List<VideoFullscreenItem> = emptyList(),
    ) {
        val state = mutableUiState.value
        val widgetIndex = state.videos.indexOfFirst { it.videoId == videoId }
        // Results for a video that is no longer in the list are ignored.
        if (widgetIndex < 0) return
        val widget = state.videos[widgetIndex]
        // The duration comes from the item itself, then from the state, then from the default.
        val durationMs = widget.durationMs.takeIf { it > 0L } ?: state.durationMs.takeIf { it > 0L } ?: DEFAULT_DURATION_MS
        // replayFromStart overrides the returned progress. Otherwise 190000 ms in a 180000 ms
        // video becomes 180000.
        val resultProgressMs = if (replayFromStart) 0L else progressMs.coerceIn(0L, durationMs)
        mutableUiState.update { current ->
            val playlistById = playlist.associateBy { it.videoId }
            val updatedVideos = current.videos.map { item ->
                val fullscreenItem = playlistById[item.videoId]
                when {
                    fullscreenItem != null -> item.copy(
                        progressMs = fullscreenItem.progressMs,
                        liked = fullscreenItem.liked,
                        favorited = fullscreenItem.favorited,
                        likeCount = fullscreenItem.likeCount,
                        favoriteCount = fullscreenItem.favoriteCount,
                        commentCount = fullscreenItem.commentCount,
                    )
                    item.videoId == widget.videoId -> item.copy(
                        liked = liked,
                        favorited = favorited,
                        likeCount = likeCount,
                        favoriteCount = favoriteCount,
                        commentCount = commentCount,
                    )
                    else -> item
                }
            }
            // The returned video becomes current at its index, using the quality chosen in
            // fullscreen, and playback continues.
            current.copy(
                currentIndex = widgetIndex,
                currentVideoId = widget.videoId,
                videos = updatedVideos,
                isPlaying = true,
                isBuffering = false,
                selectedQuality = selectedQuality,
                playbackPositionMs = resultProgressMs,
                durationMs = durationMs,
                liveComments = emptyList(),
            )
        }
        // The item and collection id used here come from the state read before the update.
        reportVideoProgress(
            video = widget,
            progressMs = resultProgressMs,
            collectionId = state.collectionId,
        )
    }

    /** 点赞/取消点赞当前播放视频。 */
    fun toggleLike() {
        if (!ContentDetailInteractionPolicy.isEnabled()) return
        val state = mutableUiState.value
        val current = state.currentVideo ?: return
        // Only one interaction request may be pending; while one is, taps are ignored.
        if (state.interactionLoading) return
        val liked = !current.liked
        // Optimistic update: the flag flips at once and delta keeps the count at zero or above, so
        // unliking at 0 stays 0.
        val optimistic = current.copy(
            liked = liked,
            likeCount = delta(current.likeCount, liked),
        )
        updateCurrentVideoInteraction(optimistic, interactionLoading = true)
        // On success the optimistic values stay and the response is not read. On failure the item
        // captured before the tap is written back and an effect reports the failure.
        interactionJob = viewModelScope.launch {
            repository.toggleContentLike(interactionContentId(current), current.interactionContentType)
                .onSuccess { mutableUiState.update { it.copy(interactionLoading = false) } }
                .onFailure {
                    updateCurrentVideoInteraction(current, interactionLoading = false)
                    mutableEffects.emit(VideoPlayEffect.ShowLikeSyncFailed)
                }
        }
    }

    /** 收藏/取消收藏当前播放视频。 */
    fun toggleFavorite() {
        // Follows the same rules as toggleLike, applied to the favorite flag and count, with its
        // own failure effect.
        if (!ContentDetailInteractionPolicy.isEnabled()) return
        val state = mutableUiState.value
        val current = state.currentVideo ?: return
        if (state.interactionLoading) return
        val favorited = !current.favorited
        val optimistic = current.copy(
            favorited = favorited,
            favoriteCount = delta(current.favoriteCount, favorited),
        )
        updateCurrentVideoInteraction(optimistic, interactionLoading = true)
        interactionJob = viewModelScope.launch {
            repository.toggleContentFavorite(interactionContentId(current), current.interactionContentType)
                .onSuccess { mutableUiState.update { it.copy(interactionLoading = false) } }
                .onFailure {
                    updateCurrentVideoInteraction(current, interactionLoading = false)
                    mutableEffects.emit(VideoPlayEffect.ShowFavoriteSyncFailed)
                }
        }
    }

    /** 加载快捷评论，并通知界面展示。 */
    fun loadQuickComments() {
        if (!ContentDetailInteractionPolicy.isEnabled()) return
        // While a fetch is in progress, repeat calls do nothing.
        if (mutableUiState.value.quickCommentsLoading) return
        quickCommentJob?.cancel()
        quickCommentJob = viewModelScope.launch {
            mutableUiState.update { it.copy(quickCommentsLoading = true) }
            val currentVideo = mutableUiState.value.currentVideo
            // Without a current video, the video content type is requested.
            val contentType = currentVideo?.interactionContentType
                ?: CONTENT_TYPE_VIDEO
            repository.loadQuickComments(contentType)
                .onSuccess { comments ->
                    mutableUiState.update { it.copy(quickCommentsLoading = false) }
                    // The comments go to the UI as an effect rather than as state, so a collector
                    // that subscribes later does not see them.
                    mutableEffects.emit(VideoPlayEffect.ShowQuickComments(comments))
                }
                .onFailure {
                    mutableUiState.update { it.copy(quickCommentsLoading = false) }
                    mutableEffects.emit(VideoPlayEffect.ShowQuickCommentLoadFailed)
                }
        }
    }

    /** 提交快捷评论。 */
    fun submitQuickComment(comment: QuickCommentResp) {
        if (!ContentDetailInteractionPolicy.isEnabled()) return
        val state = mutableUiState.value
        val current = state.currentVideo ?: return
        // A quick comment without an id cannot be submitted.
        val quickCommentId = comment.id ?: return
        if (state.interactionLoading) return
        // The comment count rises by one optimistically; a failure restores the item captured
        // here.
        val optimistic = current.copy(commentCount = current.commentCount + 1)
        updateCurrentVideoInteraction(optimistic, interactionLoading = true)
        interactionJob = viewModelScope.launch {
            repository.createContentComment(
                interactionContentId(current),
                current.interactionContentType,
                quickCommentId,
            ).onSuccess {
                // On success the comment text is appended to the live comment list so it shows at
                // once. Blank or null text is not added.
                mutableUiState.update { state ->
                    state.copy(
                        interactionLoading = false,
                        liveComments = appendLiveComment(state.liveComments, comment.content),
                    )
                }
                mutableEffects.emit(VideoPlayEffect.ShowCommentSuccess)
            }
                .onFailure {
                    updateCurrentVideoInteraction(current, interactionLoading = false)
                    mutableEffects.emit(VideoPlayEffect.ShowCommentSyncFailed)
                }
        }
    }

    fun refreshCurrentVideoInteraction() {
        if (!ContentDetailInteractionPolicy.isEnabled()) return
        val state = mutableUiState.value
        // Article-video pages are skipped; otherwise the current video is reloaded so its
        // interaction fields reflect the server.
        if (state.entryMode == "video_article") return
        val videoId = state.currentVideoId ?: return
        viewModelScope.launch {
            // Copies only the interaction fields onto the matching item, unless a like, favorite
            // or comment request is still pending.
            repository.loadSingleVideo(videoId).onSuccess { updateCurrentVideoInteractionFrom(it) }
        }
    }

    private fun loadArticleVideo(articleId: Long) {
        // A missing article id ends in an error state without any request.
        if (articleId <= 0L) {
            mutableUiState.value = VideoPlayUiState(
                entryMode = "video_article",
                loading = false,
                errorMessage = "文章视频参数无效",
            )
            return
        }
        mutableUiState.value = VideoPlayUiState(
            entryMode = "video_article",
        )
        loadJob = viewModelScope.launch {
            repository.loadArticleVideo(articleId)
                .onSuccess { article ->
                    val firstVideo = article.videos.first()
                    val initialDurationMs = firstVideo.durationMs.takeIf { it > 0L } ?: DEFAULT_DURATION_MS
                    // History and browse count are recorded per article. Per-video browse counting
                    // skips this mode.
                    maybeReportArticleVideoHistory(article.articleId)
                    repository.addArticleBrowseCount(article.articleId)
                    mutableUiState.value = VideoPlayUiState(
                        entryMode = "video_article",
                        currentVideoId = firstVideo.videoId,
                        collectionId = firstVideo.collectionId,
                        collectionTitle = article.collectionTitle,
                        currentIndex = 0,
                        videos = article.videos,
                        loading = false,
                        isPlaying = article.autoPlay,
                        playbackPositionMs = 0L,
                        durationMs = initialDurationMs,
                    )
                }
                .onFailure { throwable ->
                    mutableUiState.value = VideoPlayUiState(
                        entryMode = "video_article",
                        loading = false,
                        errorMessage = throwable.message ?: "文章视频加载失败",
                    )
                }
        }
    }

    private fun loadSingleVideo(videoId: Long) {
        if (videoId <= 0L) {
            // This error state keeps the default entryMode rather than "single_video".
            mutableUiState.value = VideoPlayUiState(loading = false, errorMessage = "视频参数无效")
            return
        }
        mutableUiState.value = VideoPlayUiState(
            entryMode = "single_video",
            currentVideoId = videoId,
        )
        loadJob = viewModelScope.launch {
            repository.loadSingleVideo(videoId)
                .onSuccess { video ->
                    val collectionId = video.enabledCollectionId
                    // A video with an enabled collection opens as that collection when the
                    // collection loads.
                    if (collectionId != null && loadCollectionFromDetailItem(video, collectionId)) return@launch
                    val initialDurationMs = video.durationMs.takeIf { it > 0L } ?: DEFAULT_DURATION_MS
                    val initialStartMs = resolveStartProgressMs()
                    logProgressReportDebug(
                        "Load single video progress: videoId=${video.videoId}, " +
                            "historyProgressMs=${video.progressMs}, durationMs=${video.durationMs}, " +
                            "resolvedDurationMs=$initialDurationMs, ratio=${progressRatioText(video.progressMs, initialDurationMs)}, " +
                            "willStartMs=$initialStartMs",
                    )
                    // The list holds just this one video, and currentIndex keeps its default.
                    mutableUiState.value = VideoPlayUiState(
                        entryMode = "single_video",
                        currentVideoId = video.videoId,
                        videos = listOf(video),
                        loading = false,
                        isPlaying = true,
                        playbackPositionMs = initialStartMs,
                        durationMs = initialDurationMs,
                    )
                    reportVideoBrowseCountOnce(video.videoId)
                }
                .onFailure { throwable ->
                    mutableUiState.value = VideoPlayUiState(
                        entryMode = "single_video",
                        currentVideoId = videoId,
                        loading = false,
                        errorMessage = throwable.message ?: "视频加载失败",
                    )
                }
        }
    }

    /**
     * Returns true once the collection has loaded and its state has been published. Returns false
     * if the request failed, so the caller continues in its own mode.
     */
    private suspend fun loadCollectionFromDetailItem(item: VideoItemUiModel, collectionId: Long): Boolean {
        repository
            .loadCollection(collectionId)
            .onSuccess { videos ->
                val initialIndex = videos.indexOfFirst { it.videoId == item.videoId }.coerceAtLeast(0)
                val currentVideo = videos[initialIndex]
                val initialDurationMs = currentVideo.durationMs.takeIf { it > 0L } ?: DEFAULT_DURATION_MS
                val initialStartMs = resolveStartProgressMs()
                logProgressReportDebug(
                    "Load collection from video detail: collectionId=$collectionId, " +
                        "requestedInitialVideoId=${item.videoId}, videoCount=${videos.size}, " +
                        "initialIndex=$initialIndex, videoId=${currentVideo.videoId}, " +
                        "historyProgressMs=${currentVideo.progressMs}, durationMs=${currentVideo.durationMs}, " +
                        "resolvedDurationMs=$initialDurationMs, " +
                        "ratio=${progressRatioText(currentVideo.progressMs, initialDurationMs)}, " +
                        "willStartMs=$initialStartMs",
                )
                mutableUiState.value = VideoPlayUiState(
                    entryMode = "collection",
                    currentVideoId = currentVideo.videoId,
                    collectionId = collectionId,
                    collectionTitle = videos.firstNotNullOfOrNull { video ->
                        video.collectionTitle?.takeIf { it.isNotBlank() }
                    } ?: item.collectionTitle?.takeIf { it.isNotBlank() } ?: "视频合集",
                    currentIndex = initialIndex,
                    videos = videos,
                    loading = false,
                    isPlaying = true,
                    playbackPositionMs = initialStartMs,
                    durationMs = initialDurationMs,
                )
                reportVideoBrowseCountOnce(currentVideo.videoId)
                // Because onSuccess is inline, this return leaves loadCollectionFromDetailItem
                // itself, not just the lambda.
                return true
            }
            .onFailure { throwable ->
                logProgressReportDebug(
                    "Load collection from video detail failed, fallback to original mode: " +
                        "collectionId=$collectionId, videoId=${item.videoId}",
                    throwable,
                )
            }
        return false
    }

    private fun loadCollection(collectionId: Long, initialVideoId: Long) {
        // A non-positive collection id ends in an error state without any request.
        if (collectionId <= 0L) {
            mutableUiState.value = VideoPlayUiState(
                entryMode = "collection",
                loading = false,
                errorMessage = "合集参数无效",
            )
            return
        }
        mutableUiState.value = VideoPlayUiState(
            entryMode = "collection",
            collectionId = collectionId,
        )
        loadJob = viewModelScope.launch {
            repository.loadCollection(collectionId)
                .onSuccess { videos ->
                    val initialIndex = videos.indexOfFirst { it.videoId == initialVideoId }.coerceAtLeast(0)
                    val currentVideo = videos[initialIndex]
                    val initialDurationMs = currentVideo.durationMs.takeIf { it > 0L } ?: DEFAULT_DURATION_MS
                    val initialStartMs = resolveStartProgressMs()
                    logProgressReportDebug(
                        "Load collection progress: collectionId=$collectionId, " +
                            "requestedInitialVideoId=$initialVideoId, videoCount=${videos.size}, " +
                            "initialIndex=$initialIndex, videoId=${currentVideo.videoId}, " +
                            "historyProgressMs=${currentVideo.progressMs}, durationMs=${currentVideo.durationMs}, " +
                            "resolvedDurationMs=$initialDurationMs, ratio=${progressRatioText(currentVideo.progressMs, initialDurationMs)}, " +
                            "willStartMs=$initialStartMs",
                    )
                    mutableUiState.value = VideoPlayUiState(
                        entryMode = "collection",
                        currentVideoId = currentVideo.videoId,
                        collectionId = collectionId,
                        collectionTitle = videos.firstNotNullOfOrNull { video -> video.collectionTitle } ?: "视频合集",
                        currentIndex = initialIndex,
                        videos = videos,
                        loading = false,
                        isPlaying = true,
                        playbackPositionMs = initialStartMs,
                        durationMs = initialDurationMs,
                    )
                    reportVideoBrowseCountOnce(currentVideo.videoId)
                }
                .onFailure { throwable ->
                    mutableUiState.value = VideoPlayUiState(
                        entryMode = "collection",
                        collectionId = collectionId,
                        loading = false,
                        errorMessage = throwable.message ?: "合集加载失败",
                    )
                }
        }
    }

    /**
     * Cancels this page's own jobs. Work launched in progressReportScope is left running so
     * pending uploads can finish.
     */
    override fun onCleared() {
        loadJob?.cancel()
        interactionJob?.cancel()
        quickCommentJob?.cancel()
        liveCommentJob?.cancel()
        super.onCleared()
    }

    private fun normalizedFeedVideoIds(videoId: Long, feedVideoIds: List<Long>): List<Long> {
        // Drops ids of zero or less and later duplicates. A valid requested id that is missing is
        // put first: videoId 9 with [4, 4, -1] gives [9, 4], and videoId 0 gives [4].
        val distinctIds = feedVideoIds.filter { it > 0L }.distinct()
        if (videoId <= 0L || distinctIds.contains(videoId)) return distinctIds
        return listOf(videoId) + distinctIds
    }

    private fun reportVideoProgress(
        video: VideoItemUiModel?,
        progressMs: Long,
        collectionId: Long?,
    ) {
        // Nothing is uploaded when no video is current, for example before the first load
        // completes.
        if (video == null) {
            logProgressReportDebug("Skip report video progress: current video is null.")
            return
        }
        // 文章视频不上报播放进度
        if (video.interactionContentType == 2) {
            logProgressReportDebug(
                message = "Skip report article video progress: articleId=${video.articleId}, videoId=${video.videoId}",
            )
            return
        }
        // The item's own collection id takes priority over the page's, so a feed item that belongs
        // to a collection still reports it.
        val reportCollectionId = video.collectionId ?: collectionId
        logProgressReportDebug(
            "Schedule report video progress: videoId=${video.videoId}, " +
                "progressMs=$progressMs, collectionId=$reportCollectionId",
        )
        // 使用独立 scope 确保页面离开后仍可完成进度上报
        progressReportJob = progressReportScope.launch {
            logProgressReportDebug(
                "Start report video progress: videoId=${video.videoId}, " +
                    "progressMs=$progressMs, collectionId=$reportCollectionId",
            )
            // A failure is only logged, and the upload is not retried.
            repository
                .reportVideoProgress(video.videoId, progressMs, reportCollectionId)
                .onSuccess {
                    logProgressReportDebug(
                        "Report video progress success: videoId=${video.videoId}, " +
                            "progressMs=$progressMs, collectionId=$reportCollectionId",
                    )
                }.onFailure { throwable ->
                    logProgressReportDebug(
                        message = "Report video progress failed: videoId=${video.videoId}, " +
                            "progressMs=$progressMs, collectionId=$reportCollectionId",
                        throwable = throwable,
                    )
                }
        }
    }

    private fun maybeReportVideoHistory(videoId: Long?, positionMs: Long, durationMs: Long) {
        // On article-video pages, history is kept per article, and the video id and position are
        // ignored.
        if (mutableUiState.value.entryMode == "video_article") {
            maybeReportArticleVideoHistory(mutableUiState.value.currentVideo?.articleId)
            return
        }
        if (videoId == null || !isCenterUserLoggedIn() || durationMs <= 0L || positionMs < 0L) {
            return
        }
        // A 180000 ms video at 2000 ms is skipped and can try again later; at 3000 ms its id is
        // added and one request goes out. A 2500 ms clip qualifies at any position. The add runs
        // last, so an id is marked only when every other check passes.
        if ((durationMs > HISTORY_REPORT_THRESHOLD_MS && positionMs < HISTORY_REPORT_THRESHOLD_MS) || !reportedVideoIds.add(videoId)) {
            return
        }
        // The id stays marked whatever the result, so a failed request is not repeated.
        viewModelScope.launch {
            repository.createVideoBrowsingHistory(videoId)
        }
    }

    private fun reportVideoBrowseCountOnce(videoId: Long) {
        if (mutableUiState.value.entryMode == "video_article") return
        // add returns false for an id already counted, which keeps this to one count per video per
        // view model.
        if (!reportedVideoBrowseCountIds.add(videoId)) return
        viewModelScope.launch {
            repository.addVideoBrowseCount(videoId)
        }
    }

    private fun maybeReportArticleVideoHistory(articleId: Long?) {
        // Shares reportedVideoIds with video history, so each article id is sent at most once per
        // view model.
        if (articleId == null || !isCenterUserLoggedIn() || !reportedVideoIds.add(articleId)) return
        viewModelScope.launch {
            repository.createArticleBrowsingHistory(articleId)
        }
    }

    private fun interactionContentId(item: VideoItemUiModel): Long {
        // Article-type items address likes, favorites and comments by their article id, falling
        // back to the video id when that is null.
        return if (item.interactionContentType == CONTENT_TYPE_ARTICLE) {
            item.articleId ?: item.videoId
        } else item.videoId
    }

    private fun appendLiveComment(comments: List<String>, content: String?): List<String> {
        val text = content?.takeIf { it.isNotBlank() } ?: return comments
        return comments + text
    }

    /**
     * Two items count as the same article only when both are article-type and share a non-null
     * article id.
     */
    private fun isSameArticleVideo(item: VideoItemUiModel, other: VideoItemUiModel): Boolean {
        return item.interactionContentType == CONTENT_TYPE_ARTICLE &&
            other.interactionContentType == CONTENT_TYPE_ARTICLE &&
            item.articleId != null &&
            item.articleId == other.articleId
    }

    private fun updateCurrentVideoInteraction(item: VideoItemUiModel, interactionLoading: Boolean) {
        mutableUiState.update { state ->
            state.copy(
                videos = state.videos.map { video ->
                    when {
                        // The matching video is replaced outright. Other videos of the same
                        // article copy only the interaction fields, so the whole article shows the
                        // same counts.
                        video.videoId == item.videoId -> item
                        isSameArticleVideo(video, item) -> video.copy(
                            liked = item.liked,
                            favorited = item.favorited,
                            likeCount = item.likeCount,
                            favoriteCount = item.favoriteCount,
                            commentCount = item.commentCount,
                        )
                        else -> video
                    }
                },
                interactionLoading = interactionLoading,
            )
        }
    }

    private fun updateCurrentVideoInteractionFrom(source: VideoItemUiModel) {
        mutableUiState.update { state ->
            if (state.interactionLoading) return@update state
            state.copy(
                videos = state.videos.map { video ->
                    if (video.videoId != source.videoId) return@map video
                    video.copy(
                        liked = source.liked,
                        favorited = source.favorited,
                        likeCount = source.likeCount,
                        favoriteCount = source.favoriteCount,
                        commentCount = source.commentCount,
                    )
                },
                interactionLoading = false,
            )
        }
    }

    private fun delta(value: Int, increment: Boolean): Int {
        // Counts never go below zero: 5 with increment gives 6, and 0 with decrement gives 0.
        return (value + if (increment) 1 else -1).coerceAtLeast(0)
    }

    private fun progressRatioText(progressMs: Long, durationMs: Long): String {
        if (durationMs <= 0L) return "unknown"
        // Integer division truncates, so 59999 ms of 180000 ms gives 33%. Negative progress counts
        // as 0.
        val ratio = progressMs.coerceAtLeast(0L) * PROGRESS_PERCENT_DENOMINATOR / durationMs
        return "$ratio%"
    }

    /**
     * Every load, page switch and auto-advance starts from this fixed position.
     */
    private fun resolveStartProgressMs(): Long {
        return START_PLAYBACK_POSITION_MS
    }

    private fun logProgressReportDebug(
        message: String,
        throwable: Throwable? = null,
    ) {
    }
}
