/*
 * Shows one article as HTML in a WebView, mirrors the view-model's state into the loading, error,
 * toolbar, collection and like/favorite views, and turns its one-shot effects into toasts, bottom
 * sheets and log lines. render loads each new HTML and bumps a content token; when the page
 * finishes, injected scripts wire image, recommendation and scroll hooks that call back into
 * PageClickInterface. A read-finish event is logged at most once per loaded HTML, either from a
 * script signal or from native probes that run JS_SCROLL_BOTTOM_CHECK after delays and parse its
 * comma-separated result. Read-end events log the stay time on every navigation and on destroy,
 * then restart the timer. Login-gated actions set a flag so that onResume reloads the article once
 * login has succeeded.
 */
package com.brivelix.content.detail.impl.ui.article

import android.os.Bundle
import android.os.SystemClock
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.common.ui.CommonActivity
import com.brivelix.content.detail.impl.ContentDetailInteractionPolicy
import com.brivelix.content.detail.impl.R
import com.brivelix.content.detail.impl.databinding.ContentDetailActivityArticleDetailBinding
import com.brivelix.content.detail.impl.databinding.ContentDetailDialogQuickCommentBinding
import com.brivelix.content.detail.impl.databinding.ContentDetailDialogVideoCollectionBinding
import com.brivelix.content.detail.impl.model.state.ArticleCollectionInfo
import com.brivelix.content.detail.impl.model.state.ArticleDetailUiState
import com.brivelix.content.detail.impl.model.transmit.resp.QuickCommentResp
import com.brivelix.content.detail.impl.ui.setDebouncedClickListener
import com.brivelix.content.detail.impl.ui.video.QuickCommentAdapter
import com.brivelix.content.detail.impl.viewmodel.ArticleDetailEffect
import com.brivelix.content.detail.impl.viewmodel.ArticleDetailViewModel
import com.brivelix.content.detail.impl.web.X5ArticleWebViewController
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.launch

/**
 * 图文详情页面。
 *
 * 页面链路：
 * - 页面：ArticleDetailActivity 负责壳层、系统栏、BottomSheet、WebView 生命周期和用户交互转发。
 * - WebView：X5ArticleWebViewController 负责正文 HTML 加载和 JS 回调注册。
 * - 模块：ArticleDetailViewModel 负责页面状态与副作用。
 */
class ArticleDetailActivity : CommonActivity<ArticleDetailViewModel>() {

    /**
     * Scoped to this activity by the viewModels delegate, so the same instance and its state
     * survive configuration changes.
     */
    override val viewModel: ArticleDetailViewModel by viewModels()

    private lateinit var binding: ContentDetailActivityArticleDetailBinding
    private lateinit var webViewController: X5ArticleWebViewController
    /**
     * Last HTML handed to loadFullHtml; render compares against it so a re-emitted state with the
     * same content does not reload the WebView.
     */
    private var loadedHtml: String = ""
    private var quickCommentDialog: BottomSheetDialog? = null
    private var collectionDialog: BottomSheetDialog? = null
    private var collectionAdapter: ArticleCollectionAdapter? = null
    /**
     * The list instance last given to collectionAdapter; renderCollection only compares it with
     * ===, so a new list instance is submitted even if its items are equal.
     */
    private var collectionSubmittedArticles: Any? = null
    /**
     * Set by ensureLoggedIn when it starts a login; onResume clears it and reloads the article
     * only after the auth capability reports logged in.
     */
    private var pendingLoginRefresh: Boolean = false

    /**
     * Wall-clock start of the current reading span, set by TrackArticleReadStart and reset after
     * every read-end log; while it is 0 trackArticleReadEnd logs nothing.
     */
    private var enterTimeMillis = 0L
    private var currentTitle: String = ""
    /**
     * Incremented for each new HTML load; 0 means nothing loaded yet. Delayed checks and the
     * injected read-finish script compare against it, so work scheduled for one article does
     * nothing once another has loaded.
     */
    private var articleWebContentToken = 0
    /**
     * True once article_read_finish has been logged for the current HTML; render clears it when
     * new HTML loads.
     */
    private var readFinishTracked = false
    /**
     * Token captured when the delayed short-article checks were scheduled; the runnables only run
     * their probe while it still equals articleWebContentToken.
     */
    private var shortArticleCheckExpectedToken = 0
    /**
     * Uptime of the last probe started by onContentLayoutStable, used to space those probes at
     * least LAYOUT_STABLE_PROBE_INTERVAL_MS apart.
     */
    private var lastLayoutStableProbeUptime = 0L
    /**
     * First delayed probe; skipped when the page is finishing, finish was already logged, or the
     * content has changed since scheduling.
     */
    private val shortArticleReadFinishRunnable = Runnable {
        if (!isFinishing && !readFinishTracked && shortArticleCheckExpectedToken == articleWebContentToken) {
            requestJsReadFinishCheck("short_article_delay")
        }
    }
    /**
     * Later probe with the same guard, kept separate so each can be removed on its own and logged
     * with its own reason.
     */
    private val delayedReadFinishRecheckRunnable = Runnable {
        if (!isFinishing && !readFinishTracked && shortArticleCheckExpectedToken == articleWebContentToken) {
            requestJsReadFinishCheck("image_load_recheck")
        }
    }

    /**
     * Order matters: the binding must exist before the controller takes its views, and both state
     * collectors start before the first loadArticle so the loading state is rendered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContentDetailActivityArticleDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        configureWindowInsets()

        // The controller gets the WebView, the toolbar, the object whose methods the injected
        // scripts call as PageClickHandler, and the callback run when the page finishes loading.
        webViewController = X5ArticleWebViewController(
            this,
            binding.contentDetailArticleWebView,
            binding.contentDetailArticleToolbar,
            PageClickInterface(),
            ::onArticlePageFinished,
        )
        webViewController.initialize()
        // The WebView gets the first chance to consume back. When it declines, the callback
        // disables itself before re-dispatching, otherwise onBackPressed would reach this same
        // callback again instead of the default handling that closes the activity.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (!webViewController.handleBackPressed()) {
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
        )

        binding.contentDetailArticleBack.setDebouncedClickListener { finish() }
        // Retry reloads the id from the intent, not the view-model's current id.
        binding.contentDetailArticleRetry.setDebouncedClickListener {
            viewModel.loadArticle(readArticleId())
        }
        // The read-end log reads viewModel.currentArticleId(), so it must run before switchCurrent
        // changes the current article; the same order is kept for next, collection and
        // recommendation clicks.
        binding.contentDetailArticlePrevious.setDebouncedClickListener {
            trackArticleReadEnd()
            viewModel.switchCurrent(PREVIOUS_ACTION)
        }
        binding.contentDetailArticleNext.setDebouncedClickListener {
            trackArticleReadEnd()
            viewModel.switchCurrent(NEXT_ACTION)
        }
        // Uses the state snapshot at click time; showCollectionDialog does nothing while that
        // snapshot has no collection articles.
        binding.contentDetailArticleCollection.setDebouncedClickListener {
            showCollectionDialog(viewModel.uiState.value)
        }
        // With the interaction policy off the tap does nothing; when not logged in, ensureLoggedIn
        // starts a login and the toggle is not sent.
        binding.contentDetailArticleLike.setDebouncedClickListener {
            if (!ContentDetailInteractionPolicy.isEnabled()) {
                return@setDebouncedClickListener
            }
            if (ensureLoggedIn()) {
                viewModel.toggleLike()
            }
        }
        binding.contentDetailArticleFavorite.setDebouncedClickListener {
            if (!ContentDetailInteractionPolicy.isEnabled()) {
                return@setDebouncedClickListener
            }
            if (ensureLoggedIn()) {
                viewModel.toggleFavorite()
            }
        }
        // Only requests the comments; the list arrives later as a ShowQuickComments effect, which
        // opens the sheet.
        binding.contentDetailArticleComment.setDebouncedClickListener {
            if (!ContentDetailInteractionPolicy.isEnabled()) {
                return@setDebouncedClickListener
            }
            if (ensureLoggedIn()) {
                viewModel.loadQuickComments()
            }
        }

        // repeatOnLifecycle stops collecting when the activity drops below STARTED and restarts on
        // return, so no view is touched while stopped.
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

        // Initial load; a missing id reaches the view-model as 0.
        viewModel.loadArticle(readArticleId())
    }

    /**
     * Adds the navigation-bar and cutout bottom inset to the root's bottom padding from layout.
     * The padding is captured once so repeated inset dispatches do not stack: with 8px from layout
     * and a 48px bar the result stays 56, not 104.
     */
    private fun configureWindowInsets() {
        val initialBottomPadding = binding.contentDetailArticleRoot.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentDetailArticleRoot) { view, insets ->
            val systemBars = insets.getInsets(
                WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.displayCutout(),
            )
            view.updatePadding(
                bottom = initialBottomPadding + systemBars.bottom,
            )
            // Insets are returned unconsumed so child views still receive them.
            insets
        }
        // Requests a dispatch so the listener runs even if insets were already applied before it
        // was set.
        ViewCompat.requestApplyInsets(binding.contentDetailArticleRoot)
    }

    override fun onResume() {
        super.onResume()
        webViewController.onResume()
        // Prefers the view-model's current id, which may differ from the intent after collection
        // or recommendation navigation, falling back to the intent id when it is not positive.
        if (pendingLoginRefresh && authCapability()?.isLoggedIn() == true) {
            pendingLoginRefresh = false
            viewModel.loadArticle(viewModel.currentArticleId().takeIf { it > 0L } ?: readArticleId())
        }
    }

    override fun onPause() {
        // The WebView is paused before the activity's own pause handling.
        webViewController.onPause()
        super.onPause()
    }

    /**
     * Pending probes are removed while the controller still exists, open sheets are dismissed so
     * their windows do not outlive the activity, and the read-end log runs before the WebView is
     * torn down.
     */
    override fun onDestroy() {
        webViewController.removeCallbacks(shortArticleReadFinishRunnable)
        webViewController.removeCallbacks(delayedReadFinishRecheckRunnable)
        quickCommentDialog?.dismiss()
        quickCommentDialog = null
        collectionDialog?.dismiss()
        collectionDialog = null
        trackArticleReadEnd()
        webViewController.destroy()
        super.onDestroy()
    }

    /**
     * Called for every state emission: the spinner shows while loading, the error group while an
     * error message exists, and the WebView only when neither applies.
     */
    internal fun render(state: ArticleDetailUiState) {
        binding.contentDetailArticleLoading.isVisible = state.loading
        binding.contentDetailArticleErrorGroup.isVisible = state.errorMessage != null
        binding.contentDetailArticleWebView.isVisible = !state.loading && state.errorMessage == null
        binding.contentDetailArticleError.text = state.errorMessage.orEmpty()
        // A blank title falls back to the default toolbar string.
        binding.contentDetailArticleToolbarTitle.text = state.title.ifBlank {
            getString(R.string.content_detail_article_toolbar_title)
        }
        // New HTML is loaded only when loading has ended, there is no error, the content is not
        // blank and it differs from what is loaded. Each load starts a new token, clears the
        // finish flag and cancels probes still pending for the previous content.
        if (!state.loading && state.errorMessage == null && state.htmlContent.isNotBlank()) {
            if (loadedHtml != state.htmlContent) {
                loadedHtml = state.htmlContent
                articleWebContentToken++
                readFinishTracked = false
                webViewController.removeCallbacks(shortArticleReadFinishRunnable)
                webViewController.removeCallbacks(delayedReadFinishRecheckRunnable)
                webViewController.loadFullHtml(state.htmlContent)
            }
        }
        // Collection and interaction views are updated on every emission, including while loading.
        renderCollection(state.collectionInfo)
        renderInteraction(state)
    }

    private fun renderCollection(info: ArticleCollectionInfo?) {
        // The group needs a non-null info with a non-blank title, while the arrows depend only on
        // switchType, so they follow it even when the title is blank.
        val hasCollection = info != null && info.title.isNotBlank()
        binding.contentDetailArticleCollectionGroup.isVisible = hasCollection
        // Switch type 0 shows both arrows, 1 only previous and 2 only next; any other value, or no
        // collection, hides both.
        val switchType = info?.switchType
        binding.contentDetailArticlePrevious.isVisible =
            switchType == SWITCH_TYPE_PREVIOUS_ONLY || switchType == SWITCH_TYPE_BOTH
        binding.contentDetailArticleNext.isVisible =
            switchType == SWITCH_TYPE_NEXT_ONLY || switchType == SWITCH_TYPE_BOTH
        // Without info the entry text and any open sheet keep their last contents.
        info ?: return
        binding.contentDetailArticleCollection.text = getString(
            R.string.content_detail_article_collection_entry,
            info.title,
            info.indexText,
        )
        // An open collection sheet receives the latest list, so newly loaded items appear in it
        // while the sheet and its scroll position stay.
        collectionDialog
            ?.takeIf { it.isShowing }
            ?.let {
                val articles = viewModel.uiState.value.collectionArticles
                // An empty list is never submitted, so the open sheet keeps its previous items
                // rather than going blank.
                if (articles.isNotEmpty() && articles !== collectionSubmittedArticles) {
                    collectionSubmittedArticles = articles
                    collectionAdapter?.submit(articles)
                }
            }
    }

    /**
     * The bar is shown only with the policy enabled and content on screen; icons and counts are
     * still updated while it is hidden.
     */
    private fun renderInteraction(state: ArticleDetailUiState) {
        val interactionEnabled = ContentDetailInteractionPolicy.isEnabled()
        val interactionVisible = interactionEnabled && !state.loading && state.errorMessage == null
        binding.contentDetailArticleInteractionBar.isVisible = interactionVisible
        binding.contentDetailArticleLikeIcon.setImageResource(
            if (state.liked) R.drawable.content_detail_ic_like_selected else R.drawable.content_detail_ic_like_dark,
        )
        binding.contentDetailArticleFavoriteIcon.setImageResource(
            if (state.favorited) R.drawable.content_detail_ic_favorite_selected else R.drawable.content_detail_ic_favorite_dark,
        )
        // The label string doubles as the empty text, so a count of 0 shows the word instead of
        // the number.
        binding.contentDetailArticleLikeCount.text =
            formatInteractionCount(state.likeCount, getString(R.string.content_detail_video_like))
        binding.contentDetailArticleFavoriteCount.text =
            formatInteractionCount(state.favoriteCount, getString(R.string.content_detail_video_favorite))
    }

    /**
     * Maps each effect to a toast, a bottom sheet or a log line; only TrackArticleReadStart
     * changes activity fields.
     */
    internal fun handleEffect(effect: ArticleDetailEffect) {
        when (effect) {
            ArticleDetailEffect.ShowCommentSuccess -> showToast(R.string.content_detail_video_comment_success)
            ArticleDetailEffect.ShowLikeSuccess -> showToast(R.string.content_detail_article_like_success)
            ArticleDetailEffect.ShowUnlikeSuccess -> showToast(R.string.content_detail_article_unlike_success)
            ArticleDetailEffect.ShowFavoriteSuccess -> showToast(R.string.content_detail_article_favorite_success)
            ArticleDetailEffect.ShowUnfavoriteSuccess -> showToast(R.string.content_detail_article_unfavorite_success)
            ArticleDetailEffect.ShowLikeSyncFailed -> showToast(R.string.content_detail_video_like_sync_failed)
            ArticleDetailEffect.ShowFavoriteSyncFailed -> showToast(R.string.content_detail_video_favorite_sync_failed)
            ArticleDetailEffect.ShowQuickCommentLoadFailed -> showToast(R.string.content_detail_quick_comment_load_failed)
            ArticleDetailEffect.ShowCollectionLoadFailed -> showToast(R.string.content_detail_article_collection_load_failed)
            ArticleDetailEffect.ShowCommentSyncFailed -> showToast(R.string.content_detail_video_comment_sync_failed)
            ArticleDetailEffect.ShowFirstArticleReached -> showToast(R.string.content_detail_article_first_reached)
            ArticleDetailEffect.ShowLastArticleReached -> showToast(R.string.content_detail_article_last_reached)
            is ArticleDetailEffect.ShowQuickComments -> showQuickCommentDialog(effect.comments)
            is ArticleDetailEffect.TrackArticleReadStart -> {
                // Starts the reading span and stores the title that trackArticleReadEnd logs;
                // trackArticleReadFinish takes its title from the view-model instead.
                enterTimeMillis = System.currentTimeMillis()
                currentTitle = effect.title
                quillLog(QuillLevel.INFO) {
                    "article_read_start article_id=" + effect.articleId + ", article_title=" + effect.title
                }
            }
            is ArticleDetailEffect.TrackCollectionSwitch -> {
                quillLog(QuillLevel.INFO) {
                    "article_collection_switch from=" + effect.fromArticleId +
                        ", to=" + effect.toArticleId +
                        ", direction=" + effect.direction
                }
            }
            is ArticleDetailEffect.TrackRecommendClick -> {
                quillLog(QuillLevel.INFO) {
                    "article_recommend_click source=" + effect.sourceArticleId +
                        ", target=" + effect.targetArticleId
                }
            }
            is ArticleDetailEffect.TrackRecommendExpose -> {
                quillLog(QuillLevel.INFO) {
                    "article_recommend_expose source=" + effect.sourceArticleId +
                        ", targets=" + effect.targetArticleIds
                }
            }
        }
    }

    /**
     * Only comments with an id and non-blank content are shown; if none remain a toast is shown
     * and no sheet opens.
     */
    private fun showQuickCommentDialog(comments: List<QuickCommentResp>) {
        if (isFinishing || isDestroyed) return
        val validComments = comments.filter {
            it.id != null && !it.content.isNullOrBlank()
        }
        if (validComments.isEmpty()) {
            showToast(R.string.content_detail_quick_comment_empty)
            return
        }

        // Keeps a single quick-comment sheet open at a time.
        quickCommentDialog?.dismiss()
        val dialog = BottomSheetDialog(this)
        quickCommentDialog = dialog

        val dialogBinding = ContentDetailDialogQuickCommentBinding.inflate(layoutInflater)
        dialogBinding.contentDetailQuickCommentLiveSwitch.isVisible = false

        // Picking a comment closes the sheet before submitting it, so a second tap in the same
        // sheet cannot submit again.
        val adapter = QuickCommentAdapter { comment ->
            dialog.dismiss()
            viewModel.submitQuickComment(comment)
        }
        dialogBinding.contentDetailQuickCommentList.layoutManager = LinearLayoutManager(this)
        dialogBinding.contentDetailQuickCommentList.adapter = adapter
        adapter.submit(validComments)

        dialog.setContentView(dialogBinding.root)
        // The listener can run after a newer sheet is already stored in the field; the identity
        // check keeps that newer reference. Detaching the adapter releases the list's views with
        // the sheet.
        dialog.setOnDismissListener {
            dialogBinding.contentDetailQuickCommentList.adapter = null
            if (quickCommentDialog === dialog) {
                quickCommentDialog = null
            }
        }
        dialog.show()
    }

    /**
     * Any open collection sheet is dismissed before collectionInfo is checked, so a null info
     * closes the old sheet without opening a new one.
     */
    private fun showCollectionDialog(state: ArticleDetailUiState) {
        if (isFinishing || isDestroyed || state.collectionArticles.isEmpty()) return
        collectionDialog?.dismiss()
        val collectionInfo = state.collectionInfo ?: return

        val dialog = BottomSheetDialog(this)
        collectionDialog = dialog

        val dialogBinding = ContentDetailDialogVideoCollectionBinding.inflate(layoutInflater)
        // Picking an article closes the sheet and logs read end for the current article before the
        // view-model switches to the picked one.
        val adapter = ArticleCollectionAdapter { articleId ->
            dialog.dismiss()
            trackArticleReadEnd()
            viewModel.onCollectionArticleClicked(articleId)
        }

        // Header shows the collection title and its total count.
        dialogBinding.contentDetailCollectionTitle.text =
            getString(R.string.content_detail_collection_dialog_title, collectionInfo.title)
        dialogBinding.contentDetailCollectionCount.text =
            getString(R.string.content_detail_collection_episode_count, collectionInfo.total)
        dialogBinding.contentDetailCollectionClose.setDebouncedClickListener {
            dialog.dismiss()
        }

        dialogBinding.contentDetailCollectionList.layoutManager = LinearLayoutManager(this)
        dialogBinding.contentDetailCollectionList.adapter = adapter
        // Only downward scrolls are checked. With 20 items and a threshold of 2, loading starts
        // once position 17 is visible, leaving items 18 and 19 unseen; every further scroll event
        // past that point calls loadMoreCollection again.
        dialogBinding.contentDetailCollectionList.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy <= 0) return
                    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                    if (layoutManager.findLastVisibleItemPosition() >=
                        adapter.itemCount - 1 - LOAD_MORE_VISIBLE_THRESHOLD
                    ) {
                        viewModel.loadMoreCollection()
                    }
                }
            },
        )
        // Recording the submitted instance stops renderCollection from resubmitting the same list
        // while the sheet is open.
        adapter.submit(state.collectionArticles)
        collectionAdapter = adapter
        collectionSubmittedArticles = state.collectionArticles

        dialog.setContentView(dialogBinding.root)
        // Clears the sheet, adapter and submitted list only if this sheet is still the current
        // one.
        dialog.setOnDismissListener {
            dialogBinding.contentDetailCollectionList.adapter = null
            if (collectionDialog === dialog) {
                collectionDialog = null
                collectionAdapter = null
                collectionSubmittedArticles = null
            }
        }
        dialog.show()
    }

    /**
     * Runs when the controller reports the page finished; a token of 0 means render has loaded
     * nothing yet. Scripts are injected on each call, and the read-finish script ignores a repeat
     * for the same token.
     */
    internal fun onArticlePageFinished() {
        if (articleWebContentToken == 0) return
        injectImageClickScript()
        injectRecommendClickScript()
        injectReadFinishScrollScript()
        if (!readFinishTracked) {
            scheduleShortArticleReadFinishCheckAfterLayoutStable()
        }
    }

    /**
     * Each image reports its src, or data-src when src is empty, on click; on first hook each also
     * reports layout stable when it finishes loading, since a loaded image can make the page
     * taller. The __readFinishHooked flag keeps repeated injection from stacking load listeners.
     */
    private fun injectImageClickScript() {
        val script = """
            (function() {
                var images = document.getElementsByTagName('img');
                for(var i = 0; i < images.length; i++) {
                    images[i].onclick = function(e) {
                        e.preventDefault();
                        var src = this.src || this.getAttribute('data-src');
                        if(src && PageClickHandler) {
                            PageClickHandler.onImageClick(src);
                        }
                    };
                    if (PageClickHandler && !images[i].__readFinishHooked) {
                        images[i].__readFinishHooked = true;
                        images[i].addEventListener('load', function() {
                            PageClickHandler.onContentLayoutStable();
                        });
                    }
                }
            })();
        """.trimIndent()
        // The script's result is only logged.
        webViewController.evaluateJavascript(script) { result ->
            quillLog(QuillLevel.DEBUG) { "Image click script injected: $result" }
        }
    }

    /**
     * Elements with class recommend-item report their data-id on click; the native side drops ids
     * that are not numeric.
     */
    private fun injectRecommendClickScript() {
        val script = """
            (function() {
                var recommendItems = document.querySelectorAll('.recommend-item');
                for(var i = 0; i < recommendItems.length; i++) {
                    recommendItems[i].onclick = function(e) {
                        e.preventDefault();
                        var itemId = this.getAttribute('data-id')
                        if(itemId && PageClickHandler) {
                            PageClickHandler.onRecommendItemClick(itemId);
                        }
                    };
                }
            })();
        """.trimIndent()
        webViewController.evaluateJavascript(script) { result ->
            quillLog(QuillLevel.DEBUG) { "Recommend item click script injected: $result" }
        }
    }

    /**
     * Installs the in-page read-finish detector for the current token. A second injection with the
     * same token returns at once, and any earlier listeners left in the same window stop
     * signalling because their token no longer matches. Thresholds match the companion constants;
     * scroll checks are throttled to one per 180ms, touchend checks after 100ms and one initial
     * check after 350ms, and __articleReadFinishSent makes the signal fire once.
     */
    private fun injectReadFinishScrollScript() {
        val token = articleWebContentToken
        val script = """
            (function() {
                if (window.__articleReadFinishToken === $token) return;
                window.__articleReadFinishToken = $token;
                window.__articleReadFinishSent = false;
                var SHORT_TOLERANCE = 48;
                var REMAINING_PX = 250;
                var REMAINING_VIEW_RATIO = 0.35;
                var PROGRESS_THRESHOLD = 0.9;
                var RATIO_THRESHOLD = 0.85;
                function getMetrics() {
                    var vv = window.visualViewport;
                    var scrollTop = window.pageYOffset || document.documentElement.scrollTop || document.body.scrollTop || 0;
                    var clientHeight = window.innerHeight || document.documentElement.clientHeight || document.body.clientHeight || 0;
                    if (vv) {
                        scrollTop = Math.max(scrollTop, vv.pageTop || 0);
                        clientHeight = vv.height || clientHeight;
                    }
                    var scrollHeight = Math.max(
                        document.body.scrollHeight || 0,
                        document.documentElement.scrollHeight || 0,
                        document.body.offsetHeight || 0,
                        document.documentElement.offsetHeight || 0
                    );
                    var remaining = scrollHeight - scrollTop - clientHeight;
                    var maxScroll = Math.max(1, scrollHeight - clientHeight);
                    var progress = scrollTop / maxScroll;
                    var ratio = scrollHeight > clientHeight ? (scrollTop + clientHeight) / scrollHeight : 1;
                    return {
                        remaining: remaining,
                        scrollHeight: scrollHeight,
                        clientHeight: clientHeight,
                        progress: progress,
                        ratio: ratio,
                        scrollTop: scrollTop
                    };
                }
                function isArticleContentBottomVisible(clientHeight) {
                    var content = document.querySelector('.article-content');
                    if (!content) return false;
                    var bottom = content.getBoundingClientRect().bottom;
                    return bottom <= clientHeight + 120;
                }
                function trySignalReadFinish(source) {
                    if (window.__articleReadFinishSent) return;
                    if (window.__articleReadFinishToken !== $token) return;
                    if (!window.PageClickHandler || !PageClickHandler.onArticleReadFinishSignal) return;
                    var m = getMetrics();
                    if (m.scrollHeight <= m.clientHeight + SHORT_TOLERANCE) {
                        window.__articleReadFinishSent = true;
                        PageClickHandler.onArticleReadFinishSignal();
                        return;
                    }
                    var remainingThreshold = Math.max(REMAINING_PX, m.clientHeight * REMAINING_VIEW_RATIO);
                    var atMaxScroll = m.remaining <= 16 || m.scrollTop + m.clientHeight >= m.scrollHeight - 20;
                    var contentBottomVisible = isArticleContentBottomVisible(m.clientHeight);
                    var nearBottom = m.remaining <= remainingThreshold ||
                        m.progress >= PROGRESS_THRESHOLD ||
                        m.ratio >= RATIO_THRESHOLD ||
                        contentBottomVisible;
                    if (atMaxScroll || nearBottom) {
                        window.__articleReadFinishSent = true;
                        PageClickHandler.onArticleReadFinishSignal();
                    }
                }
                var scrollThrottle = null;
                function scheduleScrollCheck() {
                    if (scrollThrottle || window.__articleReadFinishSent) return;
                    scrollThrottle = setTimeout(function() {
                        scrollThrottle = null;
                        trySignalReadFinish('scroll');
                    }, 180);
                }
                window.addEventListener('scroll', scheduleScrollCheck, { passive: true });
                document.addEventListener('touchend', function() {
                    setTimeout(function() { trySignalReadFinish('touchend'); }, 100);
                }, { passive: true, capture: true });
                setTimeout(function() { trySignalReadFinish('init'); }, 350);
            })();
        """.trimIndent()
        // Only the script's completion value is logged.
        webViewController.evaluateJavascript(script) { result ->
            quillLog(QuillLevel.DEBUG) { "Read finish scroll script injected: $result" }
        }
    }

    /**
     * Cancels earlier probes, records the token, then posts so the timers start after the current
     * main-thread work, with probes at 450ms and at 1500ms.
     */
    private fun scheduleShortArticleReadFinishCheckAfterLayoutStable() {
        webViewController.removeCallbacks(shortArticleReadFinishRunnable)
        webViewController.removeCallbacks(delayedReadFinishRecheckRunnable)
        shortArticleCheckExpectedToken = articleWebContentToken
        webViewController.post {
            // Bails out if finish was logged or new content loaded between scheduling and this
            // post running.
            if (readFinishTracked || shortArticleCheckExpectedToken != articleWebContentToken) return@post
            webViewController.postDelayed(
                shortArticleReadFinishRunnable,
                SHORT_ARTICLE_LAYOUT_STABLE_DELAY_MS,
            )
            // 图片异步加载后 scrollHeight 会增大，短文可能从「无需滚动」变为「需滚动」，需要再探测一次
            webViewController.postDelayed(
                delayedReadFinishRecheckRunnable,
                READ_FINISH_IMAGE_LOAD_RECHECK_DELAY_MS,
            )
        }
    }

    /**
     * No probe runs without a positive current article id.
     */
    private fun requestJsReadFinishCheck(reason: String) {
        if (readFinishTracked || viewModel.currentArticleId() <= 0L) return
        evaluateJsScrollBottomThenMaybeTrackFinish(reason)
    }

    private fun evaluateJsScrollBottomThenMaybeTrackFinish(reason: String) {
        if (readFinishTracked || viewModel.currentArticleId() <= 0L) return
        // The callback can arrive after the script's own signal has set the flag, so it is checked
        // again; unparsable results are ignored.
        webViewController.evaluateJavascript(JS_SCROLL_BOTTOM_CHECK) { raw ->
            if (readFinishTracked) return@evaluateJavascript
            val metrics = parseJsScrollBottomCheck(raw)
                ?: return@evaluateJavascript
            quillLog(QuillLevel.DEBUG) {
                "js scroll probe($reason): remaining=${metrics.remaining}" +
                    ", scrollHeight=${metrics.scrollHeight}" +
                    ", clientHeight=${metrics.clientHeight}" +
                    ", scrollRatio=${metrics.scrollRatio}" +
                    ", jsScrollTop=${metrics.jsScrollTop}"
            }
            tryTrackReadFinishFromJsMetrics(metrics)
        }
    }

    /**
     * Native mirror of the script's rule. A page within 48px of the viewport counts as read:
     * clientHeight 800 and scrollHeight 830 finish at once. Otherwise, with clientHeight 800 the
     * remaining threshold is max(250, 280) = 280, so scrollHeight 3000 at scrollTop 1950 leaves
     * 250 and finishes.
     */
    private fun tryTrackReadFinishFromJsMetrics(metrics: ScrollBottomMetrics): Boolean {
        if (readFinishTracked) return false
        if (metrics.scrollHeight <= metrics.clientHeight + SHORT_ARTICLE_HEIGHT_TOLERANCE_PX) {
            trackArticleReadFinish()
            return true
        }
        if (metrics.scrollHeight <= metrics.clientHeight) {
            trackArticleReadFinish()
            return true
        }

        val remainingThreshold = maxOf(
            JS_READ_FINISH_REMAINING_PX,
            (metrics.clientHeight * JS_READ_FINISH_REMAINING_RATIO).toInt(),
        )
        val maxScroll = (metrics.scrollHeight - metrics.clientHeight).coerceAtLeast(1)
        val progress = metrics.jsScrollTop.toDouble() / maxScroll
        // At the end when at most 16px remain or the viewport bottom is within 20px of the page
        // bottom.
        val atMaxScroll = metrics.remaining <= 16 || metrics.jsScrollTop + metrics.clientHeight >= metrics.scrollHeight - 20
        // Any one signal is enough: little remaining, ratio of seen height at least 0.85, progress
        // at least 0.9, or the .article-content bottom within 120px below the viewport.
        val nearBottom = metrics.remaining <= remainingThreshold ||
            metrics.scrollRatio >= JS_READ_FINISH_RATIO ||
            progress >= JS_READ_FINISH_PROGRESS ||
            metrics.contentBottomVisible
        if (atMaxScroll || nearBottom) {
            trackArticleReadFinish()
            return true
        }
        return false
    }

    /**
     * The flag is set before logging so callbacks from script and probes racing on the main thread
     * log once. Stay duration counts from enterTimeMillis, which a read-end log resets.
     */
    private fun trackArticleReadFinish() {
        if (readFinishTracked || viewModel.currentArticleId() <= 0L) return
        readFinishTracked = true
        quillLog(QuillLevel.INFO) {
            "article_read_finish article_id=" + viewModel.currentArticleId() +
                ", article_title=" + viewModel.currentArticleTitle() +
                ", stay_duration=" + (System.currentTimeMillis() - enterTimeMillis)
        }
        // Finishing the article is what triggers the recommendation exposure check in the
        // view-model.
        viewModel.trackRecommendExposeIfNeeded()
    }

    /**
     * Logs the span since enterTimeMillis and restarts it, so each call covers only the time since
     * the previous one: a start at t and a previous click at t+30s log 30000 and move the start to
     * t+30s.
     */
    private fun trackArticleReadEnd() {
        val articleId = viewModel.currentArticleId()
        if (articleId <= 0L || enterTimeMillis <= 0L) return
        quillLog(QuillLevel.INFO) {
            "article_read_end article_id=" + articleId +
                ", article_title=" + currentTitle +
                ", stay_duration=" + (System.currentTimeMillis() - enterTimeMillis)
        }
        enterTimeMillis = System.currentTimeMillis()
    }

    /** 写入 Quill 日志；生成消息时出现异常则改为记录该异常。 */
    private inline fun quillLog(level: QuillLevel, message: () -> String) {
        // Writers are picked first so the message lambda is never evaluated when none accepts this
        // level and tag; being inline, the lambda is not allocated.
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) return
        val text = try {
            message()
        } catch (e: Throwable) {
            Quill.publish(
                writers,
                level,
                TAG,
                Quill.preserveOriginalThrowable(e, null),
                Quill.messageSupplierFailureMessage(null),
            )
            return
        }
        Quill.publish(writers, level, TAG, null, text)
    }

    /**
     * evaluateJavascript hands back the result JSON-encoded, so a string arrives wrapped in
     * quotes, which are stripped. For "250,3000,800,0.9167,1950,1" the metrics are 250, 3000, 800,
     * 0.9167, 1950 and true; fractional pixel values are truncated, and a missing or non-numeric
     * field among the first five yields null.
     */
    private fun parseJsScrollBottomCheck(raw: String?): ScrollBottomMetrics? {
        if (raw.isNullOrBlank() || raw == "null") return null
        val trimmed = raw.trim()
        val json = if (trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
            trimmed.substring(1, trimmed.length - 1)
        } else {
            trimmed
        }
        val parts = json.split(",")
        if (parts.size < 5) return null
        return ScrollBottomMetrics(
            remaining = parts[0].toDoubleOrNull()?.toInt() ?: return null,
            scrollHeight = parts[1].toDoubleOrNull()?.toInt() ?: return null,
            clientHeight = parts[2].toDoubleOrNull()?.toInt() ?: return null,
            scrollRatio = parts[3].toDoubleOrNull() ?: return null,
            jsScrollTop = parts[4].toDoubleOrNull()?.toInt() ?: return null,
            contentBottomVisible = parts.getOrNull(5)?.toIntOrNull() == 1,
        )
    }

    /**
     * Fields in the order JS_SCROLL_BOTTOM_CHECK emits them.
     */
    private data class ScrollBottomMetrics(
        val remaining: Int,
        val scrollHeight: Int,
        val clientHeight: Int,
        val scrollRatio: Double,
        val jsScrollTop: Int,
        val contentBottomVisible: Boolean = false,
    )

    /**
     * True only when the auth capability resolves and reports logged in. Otherwise the refresh
     * flag is set and login is started in a coroutine; if the capability cannot be resolved no
     * login starts.
     */
    private fun ensureLoggedIn(): Boolean {
        val authCapability = authCapability()
        if (authCapability?.isLoggedIn() == true) {
            return true
        }
        pendingLoginRefresh = true
        lifecycleScope.launch { authCapability?.startLogin(this@ArticleDetailActivity) }
        return false
    }

    /**
     * Any failure while resolving yields null, which callers treat as logged out.
     */
    private fun authCapability(): AuthCapability? =
        runCatching { Aster.resolve(AuthCapability::class.java) }.getOrNull()

    /**
     * Reads a Long extra first; Bundle returns the default when the stored value is an Int, so a
     * non-positive result falls back to the Int extra, and 0 when neither exists.
     */
    private fun readArticleId(): Long = intent.getLongExtra("article_id", 0L).takeIf {
        it > 0L
    } ?: intent.getIntExtra("article_id", 0).toLong()

    /**
     * Counts of 0 or less show emptyText, under 10,000 the plain number, above that one decimal
     * with the ten-thousand unit: 12345 gives 1.2 plus the unit.
     */
    private fun formatInteractionCount(count: Int, emptyText: String): String {
        return when {
            count <= 0 -> emptyText
            count < TEN_THOUSAND -> count.toString()
            else -> String.format(
                "%.1f%s",
                count / 10000.0,
                getString(R.string.content_detail_count_ten_thousand_unit),
            )
        }
    }

    private fun showToast(messageResId: Int) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show()
    }

    /**
     * 页面内 JS 回调：推荐位点击、图片点击、内容布局稳定与阅读完成信号。
     */
    private inner class PageClickInterface {
        /**
         * Non-numeric ids are dropped; the read end is logged before the view-model opens the
         * target article.
         */
        @JavascriptInterface
        fun onRecommendItemClick(id: String) {
            val targetId = id.toLongOrNull() ?: return
            runOnUiThread {
                trackArticleReadEnd()
                viewModel.onRecommendArticleClicked(targetId)
            }
        }

        @JavascriptInterface
        fun onImageClick(imageUrl: String) {
            runOnUiThread {
                quillLog(QuillLevel.INFO) { "article_image_click url=$imageUrl" }
            }
        }

        /**
         * Driven by image load events; probes are spaced at least 800ms apart, so loads at 100,
         * 500 and 950ms probe at 100 and 950 only.
         */
        @JavascriptInterface
        fun onContentLayoutStable() {
            runOnUiThread {
                if (readFinishTracked || isFinishing) return@runOnUiThread
                val now = SystemClock.uptimeMillis()
                if (now - lastLayoutStableProbeUptime < LAYOUT_STABLE_PROBE_INTERVAL_MS) {
                    return@runOnUiThread
                }
                lastLayoutStableProbeUptime = now
                requestJsReadFinishCheck("content_layout_stable")
            }
        }

        @JavascriptInterface
        fun onArticleReadFinishSignal() {
            runOnUiThread {
                if (readFinishTracked || isFinishing) return@runOnUiThread
                trackArticleReadFinish()
            }
        }

    }

    /**
     * The read-finish values repeat the literals in the injected script so native and in-page
     * checks decide alike.
     */
    private companion object {
        private const val JS_READ_FINISH_RATIO = 0.85
        private const val JS_READ_FINISH_PROGRESS = 0.9
        private const val JS_READ_FINISH_REMAINING_PX = 250
        private const val JS_READ_FINISH_REMAINING_RATIO = 0.35f
        private const val SHORT_ARTICLE_HEIGHT_TOLERANCE_PX = 48
        private const val SHORT_ARTICLE_LAYOUT_STABLE_DELAY_MS = 450L
        private const val READ_FINISH_IMAGE_LOAD_RECHECK_DELAY_MS = 1500L
        private const val LAYOUT_STABLE_PROBE_INTERVAL_MS = 800L
        /**
         * Returns remaining, scrollHeight, clientHeight, ratio to four decimals, scrollTop and a
         * 1/0 flag for the .article-content bottom being within 120px below the viewport, joined
         * by commas in the order parseJsScrollBottomCheck reads them.
         */
        private val JS_SCROLL_BOTTOM_CHECK = """
            (function() {
                var vv = window.visualViewport;
                var scrollTop = window.pageYOffset || document.documentElement.scrollTop || document.body.scrollTop || 0;
                var clientHeight = window.innerHeight || document.documentElement.clientHeight || document.body.clientHeight || 0;
                if (vv) {
                    scrollTop = Math.max(scrollTop, vv.pageTop || 0);
                    clientHeight = vv.height || clientHeight;
                }
                var scrollHeight = Math.max(document.body.scrollHeight, document.documentElement.scrollHeight, document.body.offsetHeight, document.documentElement.offsetHeight);
                var remaining = scrollHeight - scrollTop - clientHeight;
                var maxScroll = Math.max(1, scrollHeight - clientHeight);
                var scrollRatio = scrollHeight > clientHeight ? (scrollTop + clientHeight) / scrollHeight : 1;
                var content = document.querySelector('.article-content');
                var contentBottomVisible = content ? (content.getBoundingClientRect().bottom <= clientHeight + 120) : 0;
                return remaining + ',' + scrollHeight + ',' + clientHeight + ',' + scrollRatio.toFixed(4) + ',' + scrollTop + ',' + (contentBottomVisible ? 1 : 0);
            })();
        """.trimIndent()
        private const val TEN_THOUSAND = 10_000
        private const val TAG = "ArticleDetailActivity"
        /**
         * Directions passed to switchCurrent and used by the previous and next buttons.
         */
        private const val PREVIOUS_ACTION = -1
        private const val NEXT_ACTION = 1
        /**
         * Collection switchType values read by renderCollection to decide which arrows to show.
         */
        private const val SWITCH_TYPE_PREVIOUS_ONLY = 1
        private const val SWITCH_TYPE_NEXT_ONLY = 2
        private const val SWITCH_TYPE_BOTH = 0

        /** 剩余 2 个未露出时触发加载。 */
        private const val LOAD_MORE_VISIBLE_THRESHOLD = 2
    }
}
