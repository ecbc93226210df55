/*
 * Drives an article detail screen by loading an article bundle through ContentDetailRepository,
 * keeping the comment, recommendation and collection lists in private fields, and rendering
 * everything into one HTML page stored in the UI state. Every state change that touches those
 * lists goes through emitStateWithHtml, which rebuilds the HTML and the collection bar info from
 * the fields, so the fields must be updated before it is called. One-off ArticleDetailEffect
 * values go out on a separate SharedFlow. Like, favorite and quick comment calls update the state
 * optimistically, run one request, and roll back on failure only while the same article is still
 * shown. Loading another article cancels the previous load job and replaces the whole state.
 */
package com.brivelix.content.detail.impl.viewmodel

import androidx.lifecycle.viewModelScope
import com.brivelix.aster.runtime.Aster
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.content.detail.impl.ContentDetailInteractionPolicy
import com.brivelix.content.detail.impl.data.repository.ArticleDetailBundle
import com.brivelix.content.detail.impl.data.repository.ContentDetailRepository
import com.brivelix.content.detail.impl.model.state.ArticleCollectionInfo
import com.brivelix.content.detail.impl.model.state.ArticleCollectionItemUiModel
import com.brivelix.content.detail.impl.model.state.ArticleCommentUiModel
import com.brivelix.content.detail.impl.model.state.ArticleDetailUiState
import com.brivelix.content.detail.impl.model.transmit.resp.QuickCommentResp
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.user.api.capability.UserCapability
import com.brivelix.user.api.model.UserInfoBean
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 文章详情页面的 ViewModel 类
 * 继承自 CommonViewModel，管理文章详情页面的数据状态和业务逻辑
 * 负责处理文章内容加载、HTML生成、评论、推荐、合集等功能
 */
class ArticleDetailViewModel : CommonViewModel() {

    // 可变状态流，用于内部更新页面状态数据
    private val mutableUiState =
        MutableStateFlow(ArticleDetailUiState())

    /**
     * Carries one-off events that must not be replayed to a new collector. With replay 0 and one
     * extra buffer slot, tryEmit drops an event while a collector still has the previous one
     * pending, and emit inside a coroutine suspends until there is room. With no collector at all,
     * emitted events are lost.
     */
    private val mutableEffects =
        MutableSharedFlow<ArticleDetailEffect>(
            replay = 0,
            extraBufferCapacity = EFFECT_BUFFER_CAPACITY
        )

    /**
     * Created directly in the ViewModel, so each ViewModel instance has its own repository.
     */
    private val repository = ContentDetailRepository()

    /**
     * Ids of articles whose browsing history was already sent during this ViewModel's lifetime.
     * Set.add returning false stops a second report for the same id.
     */
    private val reportedArticleIds = mutableSetOf<Long>()

    /**
     * Job of the current article load. loadArticle cancels it before starting another, so a stale
     * response cannot overwrite the newer article's state.
     */
    private var loadJob: Job? = null

    /**
     * Job of the latest like, favorite or comment request. It is only cancelled in onCleared;
     * overlapping taps are blocked by the interactionLoading flag instead.
     */
    private var interactionJob: Job? = null

    /**
     * Job of the quick comment list request, cancelled before each new request.
     */
    private var quickCommentJob: Job? = null

    /**
     * Job of the collection load-more request. While it is active, loadMoreCollection returns at
     * once, so at most one page is fetched at a time.
     */
    private var collectionJob: Job? = null

    /**
     * Loaded collection items in page order. bindBundle replaces them only when the collection is
     * reloaded, and loadMoreCollection appends to them. The HTML, the collection bar and
     * switchCurrent all read this list, not the UI state.
     */
    private val articleCollectionList =
        mutableListOf<ArticleCollectionItemUiModel>()

    /**
     * Recommended articles of the current article. They are rendered and tracked only when the
     * collection list is empty.
     */
    private val recommendList =
        mutableListOf<ArticleCollectionItemUiModel>()

    /**
     * Comments rendered into the HTML. The newest submitted comment comes first because
     * submitQuickComment inserts at index 0.
     */
    private val commentList =
        mutableListOf<ArticleCommentUiModel>()

    /**
     * Id of the article bound by the last successful load, or 0 until then. The checks for 0 or
     * less in the public methods treat that as no article.
     */
    private var currentArticleId: Long = 0L

    /**
     * Title from the last bound bundle, returned by currentArticleTitle() and sent with the read
     * start effect.
     */
    private var currentArticleTitle: String = ""

    /**
     * Position of the current article in articleCollectionList, or -1 when it is not in the loaded
     * part of the collection or there is no collection.
     */
    private var currentIndex: Int = -1

    /**
     * Last collection page fetched. It is reset to FIRST_PAGE whenever the collection is reloaded
     * and advanced only after a page loads successfully.
     */
    private var collectionPageNo: Int = FIRST_PAGE

    /**
     * Total size of the collection as reported with the data, which can exceed
     * articleCollectionList.size until all pages are loaded.
     */
    private var collectionTotal: Int = 0

    /**
     * Comment total shown in the comment header and copied into commentCount. It comes from the
     * bundle and grows by one with each successful quick comment.
     */
    private var commentTotal: Int = 0

    // 对外暴露的页面状态流，只读
    val uiState: StateFlow<ArticleDetailUiState> =
        mutableUiState.asStateFlow()

    /**
     * Read-only view of the effect stream for the screen to collect.
     */
    val effects: SharedFlow<ArticleDetailEffect> =
        mutableEffects.asSharedFlow()

    /**
     * Entry point for a fresh article. It always asks for the collection too, so the collection of
     * a previous article is replaced.
     */
    fun loadArticle(articleId: Long) {
        loadArticle(
            articleId = articleId,
            loadCollection = true
        )
    }

    /**
     * Moves to a neighbouring article in the collection by adding action to currentIndex, so -1
     * goes to the previous article and 1 to the next. Example: with currentIndex 3, action 1, six
     * items loaded and collectionTotal 10, the target is 4. The item at 4 is loaded without
     * reloading the collection, and because 4 >= 6 - 2, the next page is prefetched.
     */
    fun switchCurrent(action: Int) {
        val currentIndexValue = currentIndex
        if (currentIndexValue == -1 || collectionTotal <= 0) {
            // Without a collection context, only a warning is logged. selectWriters returns the
            // writers enabled for WARN on this tag, and an empty result means nothing is
            // published.
            val tags = Quill.selectWriters(
                level = QuillLevel.WARN,
                tag = TAG
            )
            if (tags.isEmpty()) {
                return
            }
            Quill.publish(
                writers = tags,
                level = QuillLevel.WARN,
                tag = TAG,
                throwable = null,
                message = "Article collection switch skipped because current index is invalid."
            )
            return
        }

        val targetIndex = currentIndexValue + action
        // Any target at or past the loaded list size counts as the end, even when collectionTotal
        // is larger. The prefetch below keeps more items loaded before that point is reached.
        if (targetIndex < 0 || targetIndex >= articleCollectionList.size) {
            if (targetIndex < 0) {
                mutableEffects.tryEmit(ArticleDetailEffect.ShowFirstArticleReached)
            } else {
                mutableEffects.tryEmit(ArticleDetailEffect.ShowLastArticleReached)
            }
            return
        }

        val targetItem = articleCollectionList[targetIndex]
        // Captured before loading, so the tracking event names the article being left.
        val fromArticleId = currentArticleId
        // Set now, so a fast second switch counts from the target. bindBundle recomputes it from
        // the loaded id later.
        currentIndex = targetIndex
        loadArticle(
            articleId = targetItem.id,
            loadCollection = false
        )
        // tryEmit is used because this function does not suspend, so the tracking event can be
        // dropped when the effect buffer is full.
        mutableEffects.tryEmit(
            ArticleDetailEffect.TrackCollectionSwitch(
                fromArticleId = fromArticleId,
                toArticleId = targetItem.id,
                direction = if (action < 0) SWITCH_DIRECTION_PREVIOUS else SWITCH_DIRECTION_NEXT
            )
        )
        // Prefetches when fewer than collectionTotal items are loaded and the target lies within
        // LOAD_MORE_PREFETCH_OFFSET of the end of the loaded list.
        if (
            articleCollectionList.size < collectionTotal &&
            targetIndex >= articleCollectionList.size - LOAD_MORE_PREFETCH_OFFSET
        ) {
            loadMoreCollection()
        }
    }

    /**
     * Fetches the next collection page and appends it. It returns without work while a page
     * request is running, when no article is bound, or when every item counted in collectionTotal
     * is already loaded.
     */
    fun loadMoreCollection() {
        if (collectionJob?.isActive == true) {
            return
        }

        val articleId = currentArticleId
        if (articleId <= 0L || articleCollectionList.size >= collectionTotal) {
            return
        }

        // Computed before launching. collectionPageNo only moves to this value once the page
        // arrives, so a failed page is requested again with the same number next time.
        val nextPageNo = collectionPageNo + 1
        collectionJob = viewModelScope.launch {
            // collectionInfo is null when there is no collection bar, and the safe call leaves it
            // null.
            mutableUiState.update { state ->
                state.copy(
                    collectionInfo = state.collectionInfo?.copy(
                        loadingMore = true
                    )
                )
            }

            repository.loadMoreArticleCollection(
                articleId = currentArticleId,
                pageNo = nextPageNo
            ).onSuccess { page ->
                collectionPageNo = nextPageNo
                // A page total of 0 or less keeps the previously known total.
                if (page.total > 0) {
                    collectionTotal = page.total
                }
                articleCollectionList.addAll(page.items)
                // emitStateWithHtml rebuilds collectionInfo with loadingMore always false, so this
                // also clears the loading flag set above.
                emitStateWithHtml(
                    mutableUiState.value.copy(
                        collectionArticles = articleCollectionList.toList()
                    )
                )
            }.onFailure {
                // On failure only the flag is cleared; the list and the page number stay as they
                // were.
                mutableUiState.update { state ->
                    state.copy(
                        collectionInfo = state.collectionInfo?.copy(
                            loadingMore = false
                        )
                    )
                }
                mutableEffects.emit(ArticleDetailEffect.ShowCollectionLoadFailed)
            }
        }
    }

    /**
     * 切换文章点赞状态
     */
    fun toggleLike() {
        // Returns without change when the interaction policy is off, when the state holds no
        // article id, or while another like, favorite or comment request is pending.
        if (!ContentDetailInteractionPolicy.isEnabled()) {
            return
        }
        val state = mutableUiState.value
        if (state.articleId <= 0L || state.interactionLoading) {
            return
        }
        // The target value is the opposite of the shown state. Only the article id is sent, since
        // toggleArticleLike receives no target value.
        val shouldLike = !state.liked
        // Optimistic update. interactionLoading blocks further taps until the request ends. delta
        // keeps the count at 0 or more, so likeCount 0 with shouldLike false gives 0, not -1.
        mutableUiState.value = state.copy(
            liked = shouldLike,
            likeCount = state.likeCount.delta(shouldLike),
            interactionLoading = true
        )
        interactionJob = viewModelScope.launch {
            // Uses the article id captured in state, so the request targets the tapped article
            // even if another one loads in the meantime.
            val result = repository.toggleArticleLike(state.articleId)
            result.onSuccess {
                // On success the optimistic values stay and only the loading flag is released.
                mutableUiState.update { current ->
                    current.copy(interactionLoading = false)
                }
                mutableEffects.emit(
                    if (shouldLike) {
                        ArticleDetailEffect.ShowLikeSuccess
                    } else {
                        ArticleDetailEffect.ShowUnlikeSuccess
                    }
                )
            }
            result.onFailure {
                // Reverts liked and likeCount to their pre-tap values and releases the loading
                // flag, unless another article is shown by now.
                mutableUiState.update { current ->
                    if (current.articleId != state.articleId) {
                        current
                    } else {
                        current.copy(
                            liked = state.liked,
                            likeCount = state.likeCount,
                            interactionLoading = false
                        )
                    }
                }
                mutableEffects.emit(ArticleDetailEffect.ShowLikeSyncFailed)
            }
        }
    }

    /**
     * 切换收藏状态
     */
    fun toggleFavorite() {
        // Same guards and optimistic flow as toggleLike, applied to favorited and favoriteCount.
        if (!ContentDetailInteractionPolicy.isEnabled()) {
            return
        }
        val state = mutableUiState.value
        if (state.articleId <= 0L || state.interactionLoading) {
            return
        }
        val shouldFavorite = !state.favorited
        // Optimistic update, reverted to the pre-tap values if the request fails.
        mutableUiState.value = state.copy(
            favorited = shouldFavorite,
            favoriteCount = state.favoriteCount.delta(shouldFavorite),
            interactionLoading = true
        )
        interactionJob = viewModelScope.launch {
            val result = repository.toggleArticleFavorite(state.articleId)
            result.onSuccess {
                mutableUiState.update { current ->
                    current.copy(interactionLoading = false)
                }
                mutableEffects.emit(
                    if (shouldFavorite) {
                        ArticleDetailEffect.ShowFavoriteSuccess
                    } else {
                        ArticleDetailEffect.ShowUnfavoriteSuccess
                    }
                )
            }
            // The rollback mirrors toggleLike. A newer article's state is left untouched;
            // otherwise the favorite values from before the tap come back.
            result.onFailure {
                mutableUiState.update { current ->
                    if (current.articleId != state.articleId) {
                        current
                    } else {
                        current.copy(
                            favorited = state.favorited,
                            favoriteCount = state.favoriteCount,
                            interactionLoading = false
                        )
                    }
                }
                mutableEffects.emit(ArticleDetailEffect.ShowFavoriteSyncFailed)
            }
        }
    }

    /**
     * Fetches the quick comment choices and hands them to the screen as an effect instead of
     * storing them in the state. It does nothing when the interaction policy is off or a request
     * is already marked as loading.
     */
    fun loadQuickComments() {
        if (!ContentDetailInteractionPolicy.isEnabled() || mutableUiState.value.quickCommentsLoading) {
            return
        }
        // Cancels a previous request, so only the newest result reaches the effect stream.
        quickCommentJob?.cancel()
        quickCommentJob = viewModelScope.launch {
            mutableUiState.update { state ->
                state.copy(quickCommentsLoading = true)
            }
            // Both outcomes clear quickCommentsLoading before emitting, so a new request can start
            // as soon as the screen reacts.
            repository.loadArticleQuickComments().onSuccess { comments ->
                mutableUiState.update { state ->
                    state.copy(quickCommentsLoading = false)
                }
                mutableEffects.emit(ArticleDetailEffect.ShowQuickComments(comments))
            }.onFailure {
                mutableUiState.update { state ->
                    state.copy(quickCommentsLoading = false)
                }
                mutableEffects.emit(ArticleDetailEffect.ShowQuickCommentLoadFailed)
            }
        }
    }

    /**
     * 提交文章评论
     *
     * @param comment 选中的快捷评论
     */
    fun submitQuickComment(comment: QuickCommentResp) {
        if (!ContentDetailInteractionPolicy.isEnabled()) {
            return
        }
        val state = mutableUiState.value
        // A quick comment without an id is ignored silently. The id is the only comment data
        // passed to createArticleComment.
        val sysCmtId = comment.id ?: return
        if (state.articleId <= 0L || state.interactionLoading) {
            return
        }
        // Only the count goes up before the request. The comment itself is added to the list after
        // the request succeeds.
        mutableUiState.value = state.copy(
            commentCount = state.commentCount.inc(),
            interactionLoading = true
        )
        interactionJob = viewModelScope.launch {
            val result = repository.createArticleComment(state.articleId, sysCmtId)
            result.onSuccess {
                // User info is read only for the local comment entry. A null result falls back to
                // the default nickname and an empty avatar.
                val userInfo = loadCurrentUserInfo()
                // If another article is shown by now, the lists belong to that article, so nothing
                // is added and only the success notice goes out.
                if (mutableUiState.value.articleId != state.articleId) {
                    mutableEffects.emit(ArticleDetailEffect.ShowCommentSuccess)
                    return@onSuccess
                }
                // Takes the larger of the displayed count and the previous total plus one.
                // Example: commentTotal 4 with an optimistic commentCount of 5 gives 5, and a
                // displayed count of 3 would still give 5.
                commentTotal = mutableUiState.value.commentCount.coerceAtLeast(commentTotal + 1)
                // Inserted at index 0 so the new comment heads the rendered list. It uses local
                // time text because the comments are not reloaded from the repository.
                commentList.add(
                    0,
                    ArticleCommentUiModel(
                        userNickname = userInfo?.nickname?.takeIf { name -> name.isNotBlank() } ?: "我",
                        avatarUrl = userInfo?.avatarUrl ?: "",
                        content = comment.content ?: "",
                        createTimeText = "刚刚",
                        createTimeMs = System.currentTimeMillis()
                    )
                )
                // Rebuilding through emitStateWithHtml re-renders the comment section from
                // commentList and releases interactionLoading in the same state write.
                emitStateWithHtml(
                    mutableUiState.value.copy(
                        comments = commentList.toList(),
                        commentCount = commentTotal,
                        interactionLoading = false
                    )
                )
                mutableEffects.emit(ArticleDetailEffect.ShowCommentSuccess)
            }
            result.onFailure {
                // Restores the count from before the tap, unless another article is now shown.
                mutableUiState.update { current ->
                    if (current.articleId != state.articleId) {
                        current
                    } else {
                        current.copy(commentCount = state.commentCount, interactionLoading = false)
                    }
                }
                mutableEffects.emit(ArticleDetailEffect.ShowCommentSyncFailed)
            }
        }
    }

    /**
     * Resolves UserCapability through Aster and asks it for the current user. A missing capability
     * or any thrown exception yields null, so the comment flow does not fail.
     */
    private suspend fun loadCurrentUserInfo(): UserInfoBean? {
        return runCatching {
            Aster.resolve(UserCapability::class.java)?.loadCurrentUserInfo()
        }.getOrNull()
    }

    /**
     * Sends a share count increment for the bound article in a fire-and-forget coroutine. The
     * result is ignored and the state does not change.
     */
    fun reportShareContent() {
        val articleId = currentArticleId
        if (articleId <= 0L) {
            return
        }
        viewModelScope.launch {
            repository.addArticleShareCount(articleId)
        }
    }

    /**
     * Opens a recommended article through the public loadArticle, so its collection is fetched and
     * replaces the current one. The source id is captured first, and a click tracking effect
     * follows; tryEmit can drop it when the buffer is full.
     */
    fun onRecommendArticleClicked(articleId: Long) {
        if (articleId <= 0L) {
            return
        }
        val fromArticleId = currentArticleId
        loadArticle(articleId)
        mutableEffects.tryEmit(
            ArticleDetailEffect.TrackRecommendClick(
                sourceArticleId = fromArticleId,
                targetArticleId = articleId
            )
        )
    }

    /**
     * Opens an article picked from the collection without reloading the collection. currentIndex
     * is looked up immediately and is -1 if the id is not among the loaded items; bindBundle sets
     * it again when the article arrives.
     */
    fun onCollectionArticleClicked(articleId: Long) {
        if (articleId <= 0L) {
            return
        }
        val fromArticleId = currentArticleId
        currentIndex = articleCollectionList.indexOfFirst { item -> item.id == articleId }
        loadArticle(
            articleId = articleId,
            loadCollection = false
        )
        mutableEffects.tryEmit(
            ArticleDetailEffect.TrackCollectionSwitch(
                fromArticleId = fromArticleId,
                toArticleId = articleId,
                direction = SWITCH_DIRECTION_DIALOG
            )
        )
    }

    /**
     * Emits an exposure event with the ids of all recommended items. It fires only in the layout
     * where recommendations are rendered: no collection loaded and a non-empty recommendation
     * list.
     */
    fun trackRecommendExposeIfNeeded() {
        if (articleCollectionList.isNotEmpty() || recommendList.isEmpty()) {
            return
        }
        val articleId = currentArticleId
        if (articleId <= 0L) {
            return
        }
        mutableEffects.tryEmit(
            ArticleDetailEffect.TrackRecommendExpose(
                sourceArticleId = articleId,
                targetArticleIds = recommendList.map { it.id }
            )
        )
    }

    /**
     * Id of the last bound article, or 0 before the first successful load.
     */
    fun currentArticleId(): Long {
        return currentArticleId
    }

    fun currentArticleTitle(): String {
        return currentArticleTitle
    }

    /**
     * Cancels the four tracked jobs before the base class clears. Untracked launches, such as the
     * share and history reports, end when viewModelScope is cancelled on clearing.
     */
    override fun onCleared() {
        loadJob?.cancel()
        interactionJob?.cancel()
        quickCommentJob?.cancel()
        collectionJob?.cancel()
        super.onCleared()
    }

    /**
     * Starts loading an article and replaces the whole UI state at once, so nothing of the
     * previous article stays visible. An id of 0 or less ends in an error state without a request.
     * On success the bundle is bound, browsing history is requested once per id, and the browse
     * count is increased. On failure an error state shows the error message or a default text.
     */
    private fun loadArticle(articleId: Long, loadCollection: Boolean) {
        // Cancelled first, even for an invalid id, so an older request cannot bind over the new
        // state.
        loadJob?.cancel()
        if (articleId <= 0L) {
            mutableUiState.value = ArticleDetailUiState(
                loading = false,
                errorMessage = "文章参数无效"
            )
            return
        }

        // The fresh state carries only the id. The list fields are not cleared here; bindBundle
        // replaces them once the bundle arrives.
        mutableUiState.value = ArticleDetailUiState(
            articleId = articleId
        )

        loadJob = viewModelScope.launch {
            repository.loadArticleBundle(
                articleId = articleId,
                includeCollection = loadCollection
            ).onSuccess { bundle ->
                bindBundle(
                    bundle = bundle,
                    requestedArticleId = articleId,
                    replaceCollection = loadCollection
                )
                // reportArticleView launches its own coroutine, while the browse count call runs
                // inside loadJob after binding.
                reportArticleView(articleId)
                repository.addArticleBrowseCount(articleId)
            }.onFailure { error ->
                mutableUiState.value = ArticleDetailUiState(
                    articleId = articleId,
                    loading = false,
                    errorMessage = error.message ?: "文章加载失败"
                )
            }
        }
    }

    /**
     * Copies the bundle into the private fields, then emits the combined state. The order matters:
     * emitStateWithHtml and buildCollectionInfo read the fields, not the passed state, so the
     * fields must already hold the new article's lists and currentIndex.
     */
    private suspend fun bindBundle(
        bundle: ArticleDetailBundle,
        requestedArticleId: Long,
        replaceCollection: Boolean
    ) {
        // Falls back to the requested id when the bundle carries no positive id.
        currentArticleId = bundle.state.articleId.takeIf { it > 0L } ?: requestedArticleId
        currentArticleTitle = bundle.state.title
        commentTotal = bundle.commentTotal
        commentList.clear()
        commentList.addAll(bundle.comments)
        recommendList.clear()
        recommendList.addAll(bundle.recommendItems)
        // When replaceCollection is false, the loaded collection, its total and the page number
        // are kept. This is how switching inside a collection avoids a reload.
        if (replaceCollection) {
            articleCollectionList.clear()
            articleCollectionList.addAll(bundle.collectionItems)
            collectionTotal = bundle.collectionTotal
            collectionPageNo = FIRST_PAGE
        }
        // Recomputed from the bound id. It is -1 when the article is not in the loaded collection,
        // which makes buildCollectionInfo return null.
        currentIndex = articleCollectionList.indexOfFirst { item -> item.id == currentArticleId }
        emitStateWithHtml(
            bundle.state.copy(
                articleId = currentArticleId,
                loading = false,
                collectionArticles = articleCollectionList.toList(),
                recommendArticles = recommendList.toList(),
                comments = commentList.toList(),
                commentCount = commentTotal
            )
        )
        // emit suspends until the buffer has room, so unlike tryEmit events this one is not
        // dropped for a busy collector. It is still lost when there is no collector.
        mutableEffects.emit(
            ArticleDetailEffect.TrackArticleReadStart(
                articleId = currentArticleId,
                title = currentArticleTitle
            )
        )
    }

    /**
     * Requests a browsing history record only for a logged-in user, and only the first time an id
     * is seen in this ViewModel. The id is recorded before the request is launched.
     */
    private fun reportArticleView(articleId: Long) {
        if (!isCenterUserLoggedIn()) {
            return
        }
        if (!reportedArticleIds.add(articleId)) {
            return
        }
        viewModelScope.launch {
            repository.createArticleBrowsingHistory(articleId)
        }
    }

    /**
     * Single write path for states whose rendered content changes. The HTML and the collection bar
     * info are derived from the fields and the given state, and any collectionInfo in base is
     * replaced.
     */
    private fun emitStateWithHtml(base: ArticleDetailUiState) {
        mutableUiState.value = base.copy(
            htmlContent = buildArticleHtml(base),
            collectionInfo = buildCollectionInfo()
        )
    }

    /**
     * Returns null, meaning no collection bar, when nothing is loaded, the total is not positive,
     * or the current article is not in the list. Example: currentIndex 3 with collectionTotal 10
     * gives indexText 4/10 and SWITCH_TYPE_BOTH, index 0 gives next only, and index 9 gives
     * previous only.
     */
    private fun buildCollectionInfo(): ArticleCollectionInfo? {
        if (articleCollectionList.isEmpty() || collectionTotal <= 0 || currentIndex == -1) {
            return null
        }
        val currentItem = articleCollectionList.getOrNull(currentIndex)
        // Uses the current item's collection title, falling back to the first item's title when
        // that is blank.
        val collectionTitle = currentItem?.collectionTitle.orEmpty().ifBlank {
            articleCollectionList.firstOrNull()?.collectionTitle.orEmpty()
        }
        val switchType = when (currentIndex) {
            0 -> SWITCH_TYPE_NEXT_ONLY
            collectionTotal - 1 -> SWITCH_TYPE_PREVIOUS_ONLY
            else -> SWITCH_TYPE_BOTH
        }
        return ArticleCollectionInfo(
            title = collectionTitle,
            indexText = "${currentIndex + 1}/$collectionTotal",
            switchType = switchType,
            total = collectionTotal,
            loadingMore = false,
            allLoaded = articleCollectionList.size >= collectionTotal
        )
    }

    /**
     * Builds the full HTML document for the article. Plain text fields are escaped, while content
     * is inserted as it is, with a placeholder paragraph when blank. The sections follow in this
     * order: title, author, summary, content, topics, comments, recommendations and the collection
     * placeholder.
     */
    private fun buildArticleHtml(state: ArticleDetailUiState): String {
        val title = escapeHtml(state.title)
        val author = escapeHtml(state.source)
        val publishTime = escapeHtml(state.publishTime)
        val summary = escapeHtml(state.introduction)
        val content = state.content.ifBlank { "<p>暂无正文内容</p>" }
        val avatar = escapeHtml(state.authorAvatarUrl)
        // Topics arrive as one comma-separated string. Blank parts are dropped and the rest are
        // trimmed, so news, ,tech gives two tags: news and tech.
        val topicTags = state.topics
            .split(",")
            .filter { it.isNotBlank() }
            .joinToString(separator = "") { topic -> "<span class='topic-tag'>${escapeHtml(topic.trim())}</span>" }
        // The comment section needs the interaction policy to be on and at least one comment. Its
        // header shows commentTotal, not the size of the list.
        val commentHtml = if (ContentDetailInteractionPolicy.isEnabled() && commentList.isNotEmpty()) """
                <div style='height: 2px;width: 100%;background-color: #F5F5F5;'></div>
                <div class='comment-container'>
                    <div class='comment-title-holder'>
                        <div class='comment-container-title'>评论</div>
                        <div class='comment-num'>共${commentTotal}条</div>
                    </div>
                </div>
                <div class='comment-list-container'>
                    ${commentList.joinToString(separator = "") { buildCommentHtml(it) }}
                </div>
            """.trimIndent() else ""
        // Recommendations are shown only when no collection is loaded, matching the condition in
        // trackRecommendExposeIfNeeded.
        val recommendHtml = if (articleCollectionList.isEmpty() && recommendList.isNotEmpty()) """
                <div class='recommend-container-title'>推荐内容</div>
                ${recommendList.joinToString(separator = "") { buildRecommendHtml(it) }}
            """.trimIndent() else ""
        // The holder is an empty div whose 68px height is set in the style below, so blank space
        // is left at the end of the page only when a collection is loaded.
        val collectionHolderHtml = if (articleCollectionList.isNotEmpty()) {
            // 合集区域占位
            "<div class='collection-holder'></div>"
        } else {
            ""
        }

        // The author avatar uses an img only when the escaped URL is not empty; otherwise it uses
        // the default-avatar block styled with an inline image.
        return """
            <!DOCTYPE html>
            <html>
            <head>
                <meta charset="utf-8">
                <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
                <style>
                    * { margin: 0; padding: 0; box-sizing: border-box; max-width: 100%; }
                    html, body { width: 100%; overflow-x: hidden; }
                    body {
                        min-height: 100vh;
                        flex-direction: column;
                        font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, 'Helvetica Neue', Arial, sans-serif;
                        line-height: 1.6;
                        color: #333;
                        background-color: #fff;
                        padding: 16px;
                        margin: 0;
                    }
                    .article-title {
                        font-size: 20px;
                        font-weight: bold;
                        color: #1a1a1a;
                        line-height: 1.4;
                        margin-bottom: 16px;
                        word-wrap: break-word;
                        word-break: break-all;
                        overflow-wrap: break-word;
                    }
                    .author-info {
                        display: flex;
                        align-items: center;
                        margin-bottom: 20px;
                        padding-bottom: 12px;
                        border-bottom: 1px solid #f0f0f0;
                    }
                    .author-avatar {
                        width: 40px;
                        height: 40px;
                        border-radius: 50%;
                        background-color: #f5f5f5;
                        margin-right: 12px;
                        flex-shrink: 0;
                        object-fit: cover;
                        overflow: hidden;
                    }
                    .author-avatar img {
                        width: 100%;
                        height: 100%;
                        object-fit: cover;
                        border-radius: 50%;
                    }
                    .default-avatar {
                        width: 100%;
                        height: 100%;
                        background-image: url('data:image/svg+xml;base64,PHN2ZyB3aWR0aD0iNDAiIGhlaWdodD0iNDAiIHZpZXdCb3g9IjAgMCA0MCA0MCIgZmlsbD0ibm9uZSIgeG1sbnM9Imh0dHA6Ly93d3cudzMub3JnLzIwMDAvc3ZnIj4KPGNpcmNsZSBjeD0iMjAiIGN5PSIyMCIgcj0iMjAiIGZpbGw9IiNmNWY1ZjUiLz4KPGNpcmNsZSBjeD0iMjAiIGN5PSIxNCIgcj0iNSIgZmlsbD0iI2NjYyIvPgo8cGF0aCBkPSJNMzAgMjhWMzBDMzAgMzEuNjU2OSAyOC42NTY5IDMzIDI3IDMzSDEzQzExLjM0MzEgMzMgMTAgMzEuNjU2OSAxMCAzMFYyOEMxMCAyNS43OTA5IDExLjc5MDkgMjQgMTQgMjRIMjZDMjguMjA5MSAyNCAzMCAyNS43OTA5IDMwIDI4WiIgZmlsbD0iI2NjYyIvPgo8L3N2Zz4K');
                        background-size: 40px 40px;
                        background-repeat: no-repeat;
                        background-position: center;
                    }
                    .author-details { flex: 1; }
                    .author-name {
                        font-size: 15px;
                        font-weight: 500;
                        color: #1a1a1a;
                        margin-bottom: 2px;
                    }
                    .publish-time { font-size: 13px; color: #999; }
                    .article-summary {
                        font-size: 14px;
                        line-height: 1.6;
                        color: #666;
                        margin-bottom: 16px;
                        padding: 12px 16px;
                        background-color: #f8f9fa;
                        border-radius: 8px;
                        border-left: 3px solid #DD3315;
                        word-wrap: break-word;
                        word-break: break-all;
                        overflow-wrap: break-word;
                        white-space: pre-wrap;
                    }
                    .article-content {
                        margin-bottom: 24px;
                        word-wrap: break-word;
                        overflow-x: hidden;
                        width: 100%;
                    }
                    .article-content * { max-width: 100% !important; }
                    .article-content p {
                        margin-bottom: 12px;
                        font-size: 16px;
                        line-height: 1.7;
                        color: #333;
                    }
                    .article-content img {
                        width: 100% !important;
                        max-width: 100% !important;
                        height: auto !important;
                        border-radius: 8px;
                        margin: 12px 0;
                        display: block;
                    }
                    .article-content video,
                    .article-content iframe {
                        width: 100% !important;
                        max-width: 100% !important;
                        height: auto !important;
                        border-radius: 8px;
                        margin: 12px 0;
                        display: block;
                    }
                    .article-content video { aspect-ratio: 16 / 9; }
                    .topics-container {
                        margin-top: 20px;
                        padding-top: 16px;
                        border-top: 1px solid #f0f0f0;
                    }
                    .topic-tag {
                        display: inline-block;
                        background-color: #fbebe7;
                        color: #DD3315;
                        font-size: 12px;
                        padding: 4px 8px;
                        border-radius: 12px;
                        margin-right: 8px;
                        margin-bottom: 8px;
                        border: 1px solid #DD3315;
                    }
                    .recommend-container-title {
                        font-size: 12px;
                        color: #797979;
                        margin-bottom: 14px;
                        margin-top: 16px;
                    }
                    .recommend-item {
                        display: flex;
                        margin-bottom: 16px;
                        border-radius: 5px;
                    }
                    .recommend-item-img {
                        width: 101px;
                        height: 74px;
                        margin-right: 12px;
                        object-fit: cover;
                        border-radius: 4px;
                        flex-shrink: 0;
                    }
                    .recommend-text-info {
                        flex: 1;
                        display: flex;
                        flex-direction: column;
                        justify-content: space-between;
                        height: 74px;
                        margin: 0;
                        padding: 0;
                    }
                    .recommend-item-title {
                        font-size: 14px;
                        color: #333;
                        font-weight: 500;
                        line-height: 1.4;
                        margin: 0;
                        padding: 0;
                    }
                    .recommend-item-time {
                        font-size: 11px;
                        color: #999;
                        margin: 0;
                        padding: 0;
                    }
                    .collection-holder { width: 100%; height: 68px; }
                    .comment-container {
                        width: 100%;
                        height: auto;
                        padding-left: 16px;
                        padding-right: 16px;
                        padding-top: 12px;
                    }
                    .comment-title-holder {
                        display: flex;
                        justify-content: space-between;
                        align-items: center;
                    }
                    .comment-container-title {
                        font-size: 18px;
                        color: #1D1B20;
                    }
                    .comment-num {
                        font-size: 14px;
                        color: #1D1B20;
                    }
                    .comment-list-container {
                        margin-top: 12px;
                        padding-left: 16px;
                        padding-right: 16px;
                        padding-bottom: 12px;
                        padding-top: 12px;
                        background-color: #F5F5F5;
                        border-radius: 12px;
                    }
                    .comment-item {
                         display: flex;
                         margin-bottom: 16px;
                    }
                    .comment-item-avatar {
                         width: 32px;
                         height: 32px;
                         margin-right: 12px;
                         object-fit: cover;
                         border-radius: 50%;
                         flex-shrink: 0;
                         background-color: #e5e5e5;
                    }
                    .comment-item-text-info {
                         display: flex;
                         flex-direction: column;
                         margin-left: 6px;
                    }
                    .comment-item-title {
                       font-size: 12px;
                       color: #797979;
                    }
                    .comment-item-content {
                       font-size: 14px;
                       color: #333;
                       margin-top: 4px;
                    }
                </style>
            </head>
            <body>
                <div class="article-title">$title</div>
                <div class="author-info">
                    <div class="author-avatar">
                        ${if (avatar.isNotEmpty()) "<img src='$avatar' alt='作者头像'/>" else "<div class='default-avatar'></div>"}
                    </div>
                    <div class="author-details">
                        <div class="author-name">$author</div>
                        <div class="publish-time">$publishTime</div>
                    </div>
                </div>
                ${if (summary.isNotEmpty()) "<div class='article-summary'>摘要：$summary</div>" else ""}
                <div class="article-content">$content</div>
                ${if (topicTags.isNotEmpty()) "<div class='topics-container'>$topicTags</div>" else ""}
                $commentHtml
                $recommendHtml
                $collectionHolderHtml
            </body>
            </html>
        """.trimIndent()
    }

    /**
     * Renders one recommendation card. The article id goes into a data-id attribute, and the
     * cover, title and time are escaped because they sit in single-quoted attributes or text.
     */
    private fun buildRecommendHtml(item: ArticleCollectionItemUiModel): String {
        return """
            <div class='recommend-item' data-id='${item.id}'>
                <img src='${escapeHtml(item.coverUrl)}' alt='推荐文章封面' class='recommend-item-img'>
                <div class='recommend-text-info'>
                    <div class='recommend-item-title'>${escapeHtml(item.title)}</div>
                    <div class='recommend-item-time'>${escapeHtml(item.publishTime)}</div>
                </div>
            </div>
        """.trimIndent()
    }

    /**
     * Renders one comment. A blank nickname is replaced by a generated name with a random number
     * from 120000 up to, but not including, 999999, drawn again on every render. The time text is
     * appended after a middle dot only when present.
     */
    private fun buildCommentHtml(item: ArticleCommentUiModel): String {
        val fallbackName = "用户${Random.nextInt(USER_RANDOM_MIN, USER_RANDOM_MAX)}"
        val displayName = item.userNickname.ifBlank { fallbackName }
        val displayText = if (item.createTimeText.isBlank()) {
            displayName
        } else {
            "$displayName · ${item.createTimeText}"
        }
        return """
            <div class='comment-item'>
                ${
                    if (item.avatarUrl.isNotBlank()) {
                        "<img src='${escapeHtml(item.avatarUrl)}' alt='用户头像' class='comment-item-avatar'>"
                    } else {
                        "<div class='comment-item-avatar'></div>"
                    }
                }
                <div class='comment-item-text-info'>
                    <div class='comment-item-title'>${escapeHtml(displayText)}</div>
                    <div class='comment-item-content'>${escapeHtml(item.content)}</div>
                </div>
            </div>
        """.trimIndent()
    }

    /**
     * Adds or removes one and never goes below zero. For example, 3.delta(false) is 2 and
     * 0.delta(false) is 0.
     */
    private fun Int.delta(isPositive: Boolean): Int {
        return (this + if (isPositive) 1 else -1).coerceAtLeast(0)
    }

    private fun escapeHtml(text: String): String {
        // & is replaced first so the entities added by the later replacements are not escaped
        // again. Example: "<a&b>" becomes "&lt;a&amp;b&gt;". Single quotes are escaped because the
        // generated attributes are quoted with them.
        return text
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&#39;")
    }

    private companion object {
        private const val TAG = "ArticleDetailViewModel"
        /**
         * Direction values sent with TrackCollectionSwitch: previous or next from switchCurrent,
         * and dialog from onCollectionArticleClicked.
         */
        private const val SWITCH_DIRECTION_NEXT = "next"
        private const val SWITCH_DIRECTION_PREVIOUS = "previous"
        private const val SWITCH_DIRECTION_DIALOG = "dialog"
        /**
         * switchType values for ArticleCollectionInfo, chosen in buildCollectionInfo from the
         * current position.
         */
        private const val SWITCH_TYPE_BOTH = 0
        private const val SWITCH_TYPE_PREVIOUS_ONLY = 1
        private const val SWITCH_TYPE_NEXT_ONLY = 2

        // 加载第一页
        private const val FIRST_PAGE = 1
        /**
         * How close to the end of the loaded collection a switch must land to trigger the next
         * page load. With 2, landing on either of the last two loaded items triggers it.
         */
        private const val LOAD_MORE_PREFETCH_OFFSET = 2
        /**
         * One buffer slot for effects on top of zero replay; see mutableEffects.
         */
        private const val EFFECT_BUFFER_CAPACITY = 1
        /**
         * Bounds for the random number in generated comment names. The upper bound is exclusive.
         */
        private const val USER_RANDOM_MIN = 120000
        private const val USER_RANDOM_MAX = 999999
    }


}
