/*
 * Drives a course-detail screen: it loads a course through ContentDetailRepository, picks the
 * episode to play, and keeps every screen field in one CourseDetailUiState flow that player
 * callbacks and user actions rewrite with copy(). One-shot messages such as sync failures and
 * quick-comment options go through a separate effects flow, so they are not kept in state.
 * Finishing an episode either advances to the next one or, after the last, fetches
 * recommendations. Like, favorite and comment actions change state optimistically and restore the
 * pre-request snapshot on failure. Playback progress is reported on its own IO scope, where a
 * delayed report is cancelled by any newer one.
 */
package com.brivelix.content.detail.impl.viewmodel

import androidx.lifecycle.viewModelScope
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.content.detail.impl.ContentDetailInteractionPolicy
import com.brivelix.content.detail.impl.data.repository.ContentDetailRepository
import com.brivelix.content.detail.impl.mapper.toCourseCommentUiModel
import com.brivelix.content.detail.impl.model.state.CourseCommentUiModel
import com.brivelix.content.detail.impl.model.state.CourseDetailUiState
import com.brivelix.content.detail.impl.model.state.CourseEpisodeUiModel
import com.brivelix.content.detail.impl.model.transmit.resp.QuickCommentResp
import com.brivelix.content.detail.impl.ui.video.VideoFullscreenItem
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 课程详情页状态管理。
 *
 * 页面只负责渲染和转发用户意图，课程、分集、评论的加载与点赞、收藏、评论提交
 * 均由这里完成，并在请求前后更新统一的页面状态。
 */
class CourseDetailViewModel : CommonViewModel() {
    /**
     * Single source of truth for the screen; every method writes it through value assignment or
     * update and never keeps a separate copy of a field.
     */
    private val mutableUiState = MutableStateFlow(CourseDetailUiState())
    /**
     * No replay and one buffered slot: an effect emitted while nothing collects is dropped, and a
     * second effect can suspend emit until the collector takes the first.
     */
    private val mutableEffects = MutableSharedFlow<CourseDetailEffect>(
        extraBufferCapacity = EFFECT_BUFFER_CAPACITY
    )
    /**
     * Each job handle lets a method cancel its previous request of the same kind before starting a
     * new one.
     */
    private var loadJob: Job? = null
    /**
     * Shared by like, favorite and comment submission; the interactionLoading flag keeps at most
     * one of them in flight.
     */
    private var interactionJob: Job? = null
    private var quickCommentJob: Job? = null
    private var commentsJob: Job? = null
    private var recommendJob: Job? = null
    /**
     * Holds only the pending delayed progress report, so a newer report can cancel it.
     */
    private var progressReportJob: Job? = null
    /**
     * Deduplicates browsing-history reports for the lifetime of this view model; ids are never
     * removed, so reloading the same course does not report again.
     */
    private val reportedCourseIds = mutableSetOf<Long>()
    /**
     * A SupervisorJob keeps one failing progress report from cancelling the other reports in this
     * scope.
     */
    private val progressReportSupervisorJob = SupervisorJob()
    /**
     * Reports run on Dispatchers.IO in this scope rather than viewModelScope, and onCleared
     * cancels them explicitly.
     */
    private val progressReportScope = CoroutineScope(progressReportSupervisorJob + Dispatchers.IO)
    /**
     * Comments this user submitted, newest first, kept so later remote lists can be matched
     * against them and merged.
     */
    private val submittedCourseComments = mutableListOf<CourseCommentUiModel>()

    /** 课程详情、分集、播放、点赞、收藏、评论共用的仓库应用层门面。 */
    private val repository: ContentDetailRepository = ContentDetailRepository()

    /** 页面渲染使用的不可变状态流。 */
    val uiState: StateFlow<CourseDetailUiState> = mutableUiState.asStateFlow()

    /** 请求成功或失败后只发送一次的短消息。 */
    val effects: SharedFlow<CourseDetailEffect> = mutableEffects.asSharedFlow()

    /**
     * 加载指定课程，并默认选中用户进入的分集。
     */
    fun load(courseId: Long, initialEpisodeId: Long) {
        // Earlier loads are cancelled first so a late result for a previous course cannot
        // overwrite this one.
        loadJob?.cancel()
        commentsJob?.cancel()
        recommendJob?.cancel()
        // A non-positive id replaces the whole state with an error and starts no request.
        if (courseId <= 0L) {
            mutableUiState.value = CourseDetailUiState(
                loading = false,
                errorMessage = "课程参数无效"
            )
            return
        }
        // A fresh state clears every field of the previous course, such as likes, comments and
        // playback, and keeps only the new id.
        mutableUiState.value = CourseDetailUiState(courseId = courseId)
        loadJob = viewModelScope.launch {
            repository.loadCourse(courseId)
                .onSuccess { state ->
                    reportCourseViewCount(courseId)
                    reportCourseView(courseId)
                    if (state.episodes.isNotEmpty()) {
                        // indexOfFirst gives -1 when initialEpisodeId is not in the list, and
                        // coerceAtLeast turns that into the first episode; with ids [11, 12, 13]
                        // and initialEpisodeId 0 the index becomes 0.
                        val selectedIndex = state.episodes
                            .indexOfFirst { it.episodeId == initialEpisodeId }
                            .coerceAtLeast(0)
                        val selectedEpisode = state.episodes[selectedIndex]
                        // loading is left as the repository state returned it; onPlayerPrepared
                        // clears it once the player is ready.
                        mutableUiState.value = state.copy(
                            currentEpisodeId = selectedEpisode.episodeId,
                            currentIndex = selectedIndex,
                            isPlaying = true,
                            playbackPositionMs = resumeProgressForEpisode(selectedEpisode),
                            durationMs = selectedEpisode.durationMs.takeIf { it > 0L }
                                ?: DEFAULT_DURATION_MS,
                            showCompletionRecommend = false,
                            completionRecommendations = emptyList()
                        )
                    } else {
                        // With no episodes no player callback will follow, so loading is cleared
                        // here.
                        mutableUiState.value = state.copy(loading = false, isPlaying = false)
                    }
                }
                .onFailure { error ->
                    mutableUiState.value = CourseDetailUiState(
                        courseId = courseId,
                        loading = false,
                        errorMessage = error.message ?: "课程加载失败"
                    )
                }
        }
    }

    /**
     * 记录已登录用户的课程浏览历史，并在同一次页面生命周期内去重。
     */
    private fun reportCourseView(courseId: Long) {
        // Login is checked before add, so a visit made while logged out does not mark the id, and
        // a later load after login can still record it.
        if (!isCenterUserLoggedIn() || !reportedCourseIds.add(courseId)) return
        viewModelScope.launch {
            repository.createCourseBrowsingHistory(courseId)
        }
    }

    /**
     * 课程页面加载后更新课程浏览计数。
     */
    private fun reportCourseViewCount(courseId: Long) {
        // Fire-and-forget; the result of the count request is not inspected.
        viewModelScope.launch {
            repository.addCourseViewCount(courseId)
        }
    }

    /** 切换当前展示分集，并立即清除上一集已经显示的推荐内容。 */
    fun selectEpisode(index: Int) {
        val state = mutableUiState.value
        // Tapping the episode already shown returns early, so its position is not reset to the
        // resume point.
        if (state.currentIndex == index && state.currentEpisode != null) return
        // An index outside the list is ignored because getOrNull returns null.
        state.episodes.getOrNull(index)?.let { episode ->
            reportCurrentEpisodeProgress(
                positionMs = state.playbackPositionMs,
                durationMs = state.durationMs,
                delayReport = false
            )
            // The outgoing episode's progress has just been written and reported synchronously, so
            // this update switches to the new episode only after the old one is saved.
            mutableUiState.update {
                it.copy(
                    currentEpisodeId = episode.episodeId,
                    currentIndex = index,
                    isPlaying = true,
                    isBuffering = false,
                    playbackPositionMs = resumeProgressForEpisode(episode),
                    durationMs = episode.durationMs.takeIf { duration -> duration > 0L }
                        ?: DEFAULT_DURATION_MS,
                    showCompletionRecommend = false,
                    completionRecommendations = emptyList()
                )
            }
        }
    }

    /** 同步播放器播放或暂停动作，保持页面可见按钮状态正确。 */
    fun setPlaying(playing: Boolean) {
        val state = mutableUiState.value
        // No-op while an error is shown or no episode is selected.
        if (state.errorMessage != null || state.currentEpisode == null) return
        mutableUiState.update {
            it.copy(
                isPlaying = playing,
                isBuffering = false,
                playbackPositionMs = if (playing && isPlaybackAtEnd(it)) {
                    0L
                } else {
                    it.playbackPositionMs
                },
                showCompletionRecommend = false,
                completionRecommendations = emptyList()
            )
        }
    }

    /** 暂停当前播放，并关闭缓冲状态。 */
    fun pause() {
        // Unlike onPlayerPaused, this neither reports nor stores progress.
        mutableUiState.update { it.copy(isPlaying = false, isBuffering = false) }
    }

    /** 页面恢复前台时继续播放。 */
    fun resumeFromBackground() {
        val state = mutableUiState.value
        if (state.errorMessage != null || state.currentEpisode == null) return
        mutableUiState.update {
            it.copy(
                isPlaying = true,
                isBuffering = false,
                showCompletionRecommend = false,
                completionRecommendations = emptyList()
            )
        }
    }

    /** 页面完全释放播放器时重置播放态。 */
    fun releasePlayback() {
        // Only the visible position is reset; the episode's stored progressMs is kept for resuming
        // later.
        mutableUiState.update { it.copy(isPlaying = false, isBuffering = false, playbackPositionMs = 0L) }
    }

    /** 播放器进入 ready 后记录真实媒体时长。 */
    fun onPlayerPrepared(durationMs: Long) {
        mutableUiState.update {
            it.copy(
                loading = false,
                isBuffering = false,
                durationMs = durationMs.takeIf { value -> value > 0L } ?: it.durationMs
            )
        }
    }

    /** 播放器真正恢复播放后同步按钮状态。 */
    fun onPlayerPlaying() {
        mutableUiState.update { it.copy(isPlaying = true, isBuffering = false) }
    }

    /** 播放器暂停后同步页面暂停态。 */
    fun onPlayerPaused(positionMs: Long, durationMs: Long) {
        // The report waits one second, so a pause followed quickly by a seek or another pause
        // sends only the newest position; state is still updated at once.
        reportCurrentEpisodeProgress(positionMs, durationMs, delayReport = true)
        mutableUiState.update { it.copy(isPlaying = false, isBuffering = false) }
    }

    /** 播放进度变化时同步滑块和当前播放位置。 */
    fun onPlayerProgress(positionMs: Long, durationMs: Long) {
        mutableUiState.update {
            val nextDurationMs = durationMs.takeIf { value -> value > 0L } ?: it.durationMs
            it.copy(
                playbackPositionMs = positionMs.coerceIn(0L, nextDurationMs),
                durationMs = nextDurationMs
            )
        }
    }

    /** 更新播放器缓冲态。 */
    fun onPlayerBuffering(buffering: Boolean) {
        mutableUiState.update { it.copy(isBuffering = buffering) }
    }

    /** 当前媒体播放完成时进入下一集，没有下一集时停止播放不循环。 */
    fun onPlayerCompleted(durationMs: Long) {
        val state = mutableUiState.value
        val currentEpisode = state.currentEpisode
        val completedDurationMs = durationMs.takeIf { it > 0L } ?: state.durationMs
        // True only when the finished episode is the last one: with 3 episodes and index 2, 2 + 1
        // >= 3.
        val shouldLoadCompletionRecommendations = currentEpisode != null &&
            state.currentIndex + 1 >= state.episodes.size
        // The full duration is sent as progress right away, not delayed.
        reportCourseVideoProgress(currentEpisode, completedDurationMs, delayReport = false)
        mutableUiState.update { current ->
            val completedEpisodes = current.episodes.mapIndexed { index, episode ->
                if (index == current.currentIndex) {
                    // Storing progress equal to the duration marks the episode finished, so
                    // resumeProgressForEpisode restarts it from 0 next time.
                    episode.copy(progressMs = completedDurationMs)
                } else {
                    episode
                }
            }
            val nextIndex = current.currentIndex + 1
            val nextEpisode = completedEpisodes.getOrNull(nextIndex)
            // Advances automatically to the following episode with its own resume point and
            // duration.
            if (nextEpisode != null) {
                current.copy(
                    currentEpisodeId = nextEpisode.episodeId,
                    currentIndex = nextIndex,
                    episodes = completedEpisodes,
                    isPlaying = true,
                    isBuffering = false,
                    playbackPositionMs = resumeProgressForEpisode(nextEpisode),
                    durationMs = nextEpisode.durationMs.takeIf { it > 0L } ?: DEFAULT_DURATION_MS,
                    showCompletionRecommend = false,
                    completionRecommendations = emptyList()
                )
            } else {
                // After the last episode playback stops at position 0 instead of looping.
                current.copy(
                    episodes = completedEpisodes,
                    isPlaying = false,
                    isBuffering = false,
                    playbackPositionMs = 0L,
                    durationMs = completedDurationMs.takeIf { it > 0L } ?: current.durationMs,
                    showCompletionRecommend = false,
                    completionRecommendations = emptyList()
                )
            }
        }
        // The courseId and the last-episode flag come from the snapshot taken before the update.
        val courseId = state.courseId
        if (courseId != null && shouldLoadCompletionRecommendations) {
            loadCompletionRecommendations(courseId)
        }
    }

    /** 播放器无法播放时显示失败原因，避免停留在无反馈的加载状态。 */
    fun onPlayerError(reason: String) {
        // Setting errorMessage makes setPlaying and resumeFromBackground return early until a new
        // load replaces the state.
        mutableUiState.update {
            it.copy(
                loading = false,
                errorMessage = "课程播放失败: $reason",
                isPlaying = false,
                isBuffering = false
            )
        }
    }

    /** 将手动拖动后的播放位置同步到页面状态。 */
    fun seekTo(positionMs: Long) {
        mutableUiState.update {
            // A seek only moves the visible position; no progress is reported.
            it.copy(playbackPositionMs = positionMs.coerceIn(0L, it.durationMs))
        }
    }

    /**
     * 将全屏播放页返回的播放结果写回当前选集，保证返回竖屏后的进度与点赞数一致。
     */
    fun applyFullscreenPlaybackResult(
        episodeId: Long,
        progressMs: Long,
        replayFromStart: Boolean,
        completed: Boolean,
        liked: Boolean,
        favorited: Boolean,
        likeCount: Int,
        favoriteCount: Int,
        commentCount: Int,
        playlist: List<VideoFullscreenItem> = emptyList()
    ) {
        val state = mutableUiState.value
        val targetIndex = state.episodes.indexOfFirst { it.episodeId == episodeId }
        // A result for an episode not in the current list is ignored.
        if (targetIndex < 0) return
        val target = state.episodes[targetIndex]
        // Duration comes from the episode, then from the current state, then from the 180000 ms
        // default.
        val targetDurationMs = target.durationMs.takeIf { it > 0L }
            ?: state.durationMs.takeIf { it > 0L }
            ?: DEFAULT_DURATION_MS
        // Replay starts at 0; otherwise a value out of range is clamped, so 200000 with duration
        // 180000 gives 180000.
        val nextProgressMs = if (replayFromStart) 0L else progressMs.coerceIn(0L, targetDurationMs)
        reportCourseVideoProgress(target, nextProgressMs, delayReport = false)
        mutableUiState.update { current ->
            val progressByEpisodeId = playlist.associateBy { it.videoId }
            current.copy(
                currentEpisodeId = target.episodeId,
                currentIndex = targetIndex,
                episodes = current.episodes.map { episode ->
                    val remoteItem = progressByEpisodeId[episode.episodeId]
                    if (remoteItem != null) {
                        episode.copy(progressMs = remoteItem.progressMs)
                    } else if (episode.episodeId == target.episodeId) {
                        episode.copy(progressMs = nextProgressMs)
                    } else {
                        episode
                    }
                },
                isPlaying = !completed,
                isBuffering = false,
                playbackPositionMs = nextProgressMs,
                durationMs = targetDurationMs,
                liked = liked,
                favorited = favorited,
                likeCount = likeCount,
                favoriteCount = favoriteCount,
                commentCount = commentCount,
                showCompletionRecommend = false,
                completionRecommendations = emptyList()
            )
        }
        // Completing the last episode in fullscreen also triggers recommendations, matching
        // onPlayerCompleted.
        if (completed && targetIndex + 1 >= state.episodes.size) {
            state.courseId?.let(::loadCompletionRecommendations)
        }
    }

    /**
     * 最后一集播放完成后加载推荐课程。
     */
    private fun loadCompletionRecommendations(courseId: Long) {
        // Any earlier recommendation request is cancelled so only the latest result is shown.
        recommendJob?.cancel()
        recommendJob = viewModelScope.launch {
            repository.loadCourseRecommendations(courseId)
                .onSuccess { recommends ->
                    mutableUiState.update {
                        it.copy(
                            showCompletionRecommend = recommends.isNotEmpty(),
                            completionRecommendations = recommends
                        )
                    }
                }
                .onFailure {
                    mutableUiState.update {
                        it.copy(showCompletionRecommend = false, completionRecommendations = emptyList())
                    }
                }
        }
    }

    /** 切换点赞状态，并在接口失败后由 effect 提示同步失败。 */
    fun toggleLike() {
        // All interaction actions do nothing while ContentDetailInteractionPolicy.isEnabled()
        // returns false.
        if (!ContentDetailInteractionPolicy.isEnabled()) return
        val state = mutableUiState.value
        val courseId = state.courseId ?: return
        // interactionLoading lets only one like, favorite or comment request run at a time; taps
        // during a request are ignored.
        if (courseId <= 0L || state.interactionLoading) return
        val nextLiked = !state.liked
        // Optimistic change: liked false with count 5 becomes liked true with count 6 before the
        // request is sent.
        mutableUiState.value = state.copy(
            liked = nextLiked,
            likeCount = likeCount(state.likeCount, nextLiked),
            interactionLoading = true
        )
        interactionJob = viewModelScope.launch {
            repository.toggleCourseLike(courseId)
                .onSuccess {
                    mutableUiState.update { it.copy(interactionLoading = false) }
                }
                .onFailure {
                    // On failure the like fields from the snapshot taken before the request are
                    // written back, undoing the optimistic change.
                    mutableUiState.update {
                        it.copy(liked = state.liked, likeCount = state.likeCount, interactionLoading = false)
                    }
                    // If no collector is active, this failure message is lost.
                    mutableEffects.emit(CourseDetailEffect.ShowLikeSyncFailed)
                }
        }
    }

    /** 切换收藏状态，并在接口失败后回滚按钮状态。 */
    fun toggleFavorite() {
        if (!ContentDetailInteractionPolicy.isEnabled()) return
        val state = mutableUiState.value
        val courseId = state.courseId ?: return
        if (courseId <= 0L || state.interactionLoading) return
        // Favorites reuse the likeCount helper for the same plus-or-minus-one rule.
        val nextFavorited = !state.favorited
        mutableUiState.value = state.copy(
            favorited = nextFavorited,
            favoriteCount = likeCount(state.favoriteCount, nextFavorited),
            interactionLoading = true
        )
        interactionJob = viewModelScope.launch {
            repository.toggleCourseFavorite(courseId)
                .onSuccess {
                    mutableUiState.update { it.copy(interactionLoading = false) }
                }
                .onFailure {
                    // Rollback writes the favorite fields from the snapshot taken before the
                    // request.
                    mutableUiState.update {
                        it.copy(
                            favorited = state.favorited,
                            favoriteCount = state.favoriteCount,
                            interactionLoading = false
                        )
                    }
                    mutableEffects.emit(CourseDetailEffect.ShowFavoriteSyncFailed)
                }
        }
    }

    /** 拉取快捷评论选项。 */
    fun loadQuickComments() {
        if (!ContentDetailInteractionPolicy.isEnabled()) return
        // A request already loading is not restarted.
        if (mutableUiState.value.quickCommentsLoading) return
        quickCommentJob?.cancel()
        quickCommentJob = viewModelScope.launch {
            // The loading flag is set inside the coroutine, after launch.
            mutableUiState.update { it.copy(quickCommentsLoading = true) }
            repository.loadCourseQuickComments()
                .onSuccess { quickComments ->
                    mutableUiState.update { it.copy(quickCommentsLoading = false) }
                    // Options are delivered as an effect and are not stored in state.
                    mutableEffects.emit(CourseDetailEffect.ShowQuickComments(quickComments))
                }
                .onFailure {
                    mutableUiState.update { it.copy(quickCommentsLoading = false) }
                    mutableEffects.emit(CourseDetailEffect.ShowQuickCommentLoadFailed)
                }
        }
    }

    /** 加载课程评论列表；已加载过时仅在强制刷新时重新请求。 */
    fun loadComments(forceRefresh: Boolean = false) {
        if (!ContentDetailInteractionPolicy.isEnabled()) return
        val state = mutableUiState.value
        val courseId = state.courseId ?: return
        // Skipped when a load is running, or when comments are already loaded and no refresh is
        // forced.
        if (courseId <= 0L || state.commentsLoading || (!forceRefresh && state.commentsLoaded)) return
        commentsJob?.cancel()
        commentsJob = viewModelScope.launch {
            mutableUiState.update { it.copy(commentsLoading = true) }
            repository.loadCourseComments(courseId)
                .onSuccess { (remoteComments, remoteCount) ->
                    val remoteModels = remoteComments
                        .map { it.toCourseCommentUiModel().markRecentSubmittedComment() }
                    // Each remote comment matching a recent local submission is relabelled first,
                    // then unmatched local submissions are put in front.
                    val comments = mergeSubmittedComments(remoteModels)
                    mutableUiState.update {
                        it.copy(
                            commentCount = max(it.commentCount, remoteCount),
                            comments = comments,
                            commentsLoading = false,
                            commentsLoaded = true
                        )
                    }
                }
                .onFailure {
                    mutableUiState.update {
                        // Leaving commentsLoaded false lets the next non-forced call retry.
                        it.copy(commentsLoading = false, commentsLoaded = false)
                    }
                }
        }
    }

    /** 提交一条快捷评论，成功后追加到当前评论列表首部。 */
    fun submitQuickComment(comment: QuickCommentResp) {
        if (!ContentDetailInteractionPolicy.isEnabled()) return
        val state = mutableUiState.value
        val courseId = state.courseId ?: return
        // A quick comment without an id cannot be submitted and is ignored.
        val quickCommentId = comment.id ?: return
        if (courseId <= 0L || state.interactionLoading) return
        // The count goes up before the request and is restored from the snapshot on failure.
        mutableUiState.value = state.copy(
            commentCount = state.commentCount + 1,
            interactionLoading = true
        )
        interactionJob = viewModelScope.launch {
            repository.createCourseComment(courseId, quickCommentId)
                .onSuccess {
                    val localComment = comment.createLocalComment()
                    // Inserting at index 0 keeps the cache newest first.
                    submittedCourseComments.add(0, localComment)
                    mutableUiState.update {
                        it.copy(
                            comments = mergeSubmittedComments(it.comments),
                            commentsLoaded = false,
                            interactionLoading = false
                        )
                    }
                    mutableEffects.emit(CourseDetailEffect.ShowCommentSuccess)
                }
                .onFailure {
                    mutableUiState.update {
                        it.copy(commentCount = state.commentCount, interactionLoading = false)
                    }
                    mutableEffects.emit(CourseDetailEffect.ShowCommentSyncFailed)
                }
        }
    }

    override fun onCleared() {
        loadJob?.cancel()
        interactionJob?.cancel()
        quickCommentJob?.cancel()
        commentsJob?.cancel()
        recommendJob?.cancel()
        progressReportJob?.cancel()
        // Cancelling the supervisor job also stops immediate progress reports still running, which
        // progressReportJob does not track.
        progressReportSupervisorJob.cancel()
        super.onCleared()
    }

    /** 记录并上报当前集播放进度。 */
    fun reportCurrentEpisodeProgress(positionMs: Long, durationMs: Long, delayReport: Boolean) {
        val state = mutableUiState.value
        // A non-positive duration falls back to the state duration.
        val actualDurationMs = durationMs.takeIf { it > 0L } ?: state.durationMs
        // Without a positive duration the upper bound is Long.MAX_VALUE, so only negative
        // positions are changed.
        val clampedProgressMs = positionMs.coerceIn(0L, actualDurationMs.takeIf { it > 0L } ?: Long.MAX_VALUE)
        // Without a current episode nothing is stored or reported.
        val currentEpisode = state.currentEpisode ?: return
        mutableUiState.update { current ->
            current.copy(
                episodes = current.episodes.mapIndexed { index, episode ->
                    if (index == current.currentIndex) {
                        // The clamped value becomes the stored progress of the episode at
                        // currentIndex and the visible position.
                        episode.copy(progressMs = clampedProgressMs)
                    } else {
                        episode
                    }
                },
                playbackPositionMs = clampedProgressMs,
                durationMs = actualDurationMs
            )
        }
        // The episode comes from the snapshot taken before the update.
        reportCourseVideoProgress(currentEpisode, clampedProgressMs, delayReport)
    }

    /** 快捷评论提交成功后立即插入评论列表头部，不等待下一次列表重新拉取。 */
    private fun QuickCommentResp.createLocalComment(): CourseCommentUiModel {
        val nowMs = System.currentTimeMillis()
        // The id is the negated current time, so local comments created in different milliseconds
        // get distinct ids.
        return CourseCommentUiModel(
            commentId = -nowMs,
            userId = null,
            userNickname = "我",
            avatarUrl = "",
            content = content.orEmpty(),
            createTimeText = "刚刚",
            createTimeMs = nowMs
        )
    }

    /** 与最近提交的评论内容相同且时间相近的远端评论标记为当前用户创建。 */
    private fun CourseCommentUiModel.markRecentSubmittedComment(): CourseCommentUiModel {
        // A remote comment matches when its content is equal and its time is within 60000 ms:
        // local at 100000 and remote at 130000 differ by 30000 and match; remote at 170000 does
        // not.
        return if (submittedCourseComments.any { localComment ->
                localComment.content == content &&
                    kotlin.math.abs(localComment.createTimeMs - createTimeMs) < RECENT_SUBMIT_MATCH_MILLIS
            }
        ) {
            copy(userNickname = "我")
        } else {
            this
        }
    }

    /** 远端列表中尚未出现的最近提交评论排在前面，合并后最多保留 COMMENT_DISPLAY_SIZE 条。 */
    private fun mergeSubmittedComments(remoteComments: List<CourseCommentUiModel>): List<CourseCommentUiModel> {
        // Local submissions already present in the remote list are dropped, so the server copy is
        // shown instead of the local one.
        val cachedComments = submittedCourseComments.filter { localComment ->
            remoteComments.none { remoteComment ->
                remoteComment.content == localComment.content &&
                    abs(remoteComment.createTimeMs - localComment.createTimeMs) < RECENT_SUBMIT_MATCH_MILLIS
            }
        }
        // Local comments come first, then remote ones, capped at 10: 2 local and 10 remote give
        // the 2 local and the first 8 remote.
        return (cachedComments + remoteComments).take(COMMENT_DISPLAY_SIZE)
    }

    /** 根据播放器真实时长或分集时长判断当前集是否已经播放完成。 */
    private fun isPlaybackAtEnd(state: CourseDetailUiState): Boolean {
        val durationMs = state.durationMs.takeIf { it > 0L }
            ?: state.currentEpisode?.durationMs
            ?: 0L
        // With no known duration the episode is never treated as finished.
        return durationMs > 0L && state.playbackPositionMs >= durationMs
    }

    /** 已完成分集再次播放时从开头进入，未完成分集按远端或本地记录恢复进度。 */
    private fun resumeProgressForEpisode(episode: CourseEpisodeUiModel): Long {
        val durationMs = episode.durationMs
        return when {
            // With an unknown duration the stored progress is used as is, apart from negatives
            // becoming 0.
            durationMs <= 0L -> episode.progressMs.coerceAtLeast(0L)
            // Finished episodes restart: progress 180000 with duration 180000 gives 0, while 90000
            // gives 90000.
            episode.progressMs >= durationMs -> 0L
            else -> episode.progressMs.coerceIn(0L, durationMs)
        }
    }

    /** 上报当前集播放进度；需要延时时先等待再上报，新的上报会取消尚在等待的延时上报。 */
    private fun reportCourseVideoProgress(
        episode: CourseEpisodeUiModel?,
        progressMs: Long,
        delayReport: Boolean
    ) {
        episode ?: return
        // A new report cancels a delayed report still waiting. Immediate reports are not tracked,
        // so they always complete.
        progressReportJob?.cancel()
        val job = progressReportScope.launch {
            if (delayReport) {
                // Waits PROGRESS_REPORT_DELAY_MILLIS; being cancelled during this wait means the
                // report is never sent.
                delay(PROGRESS_REPORT_DELAY_MILLIS)
            }
            repository.reportCourseVideoProgress(episode.episodeId, progressMs)
        }
        // Only delayed reports are stored, so only they can be cancelled by a later report.
        if (delayReport) progressReportJob = job
    }

    /**
     * 按按钮激活态对计数加一或减一，结果不小于 0。
     */
    private fun likeCount(count: Int, active: Boolean): Int {
        // The result never goes below 0: count 0 turned inactive gives -1, coerced to 0.
        return (count + if (active) 1 else -1).coerceAtLeast(0)
    }

    private companion object {
        /**
         * One buffered effect is enough for one-off messages.
         */
        private const val EFFECT_BUFFER_CAPACITY = 1
        private const val COMMENT_DISPLAY_SIZE = 10
        /**
         * Used when neither the episode nor the player gives a positive duration.
         */
        private const val DEFAULT_DURATION_MS = 180_000L
        /**
         * Time window for matching a local submission with the server copy.
         */
        private const val RECENT_SUBMIT_MATCH_MILLIS = 60_000L
        private const val PROGRESS_REPORT_DELAY_MILLIS = 1_000L
    }
}
