/*
 * Renders the neighborhood home screen from two view models: HomeViewModel supplies banners, the
 * king-kong grid, the live card and tabs, and NeighborhoodChecklistViewModel supplies the
 * checklist card. onCreate builds both models and records whether a tab route came in the
 * arguments. onViewCreated wires the views, renders the current state once, then collects state
 * and effect flows while the view is STARTED. User actions go back as HomeIntent values or
 * checklist calls. A pending tab request lives in the arguments plus routeRequested and is retried
 * on resume and on every render until the tabs contain a match.
 */
package com.brivelix.home.impl.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager

import com.brivelix.aster.runtime.Aster
import com.brivelix.common.function.loadMedia
import com.brivelix.common.ui.CommonFragment
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.home.api.HomeHostEventCallback
import com.brivelix.home.impl.R
import com.brivelix.home.impl.databinding.HomeNeighborhoodFragmentBinding
import com.brivelix.home.impl.model.domain.HomeBanner
import com.brivelix.home.impl.model.domain.HomeLiveDisplayState
import com.brivelix.home.impl.model.state.HomeIntent
import com.brivelix.home.impl.model.state.HomeUiState
import com.brivelix.home.impl.ui.adapter.NeighborhoodBannerAdapter
import com.brivelix.home.impl.ui.adapter.NeighborhoodKingKongAdapter
import com.brivelix.home.impl.viewmodel.HomeViewModel
import com.brivelix.home.impl.viewmodel.NeighborhoodChecklistViewModel
import com.brivelix.kit.view.refresh.KitRefreshLoadLayout
import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.youth.banner.indicator.CircleIndicator

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.coroutines.launch

class NeighborhoodHomeFragment : CommonFragment<CommonViewModel>() {
    /**
     * Non-null only between onCreateView and onDestroyView; render, renderChecklist and updateDate
     * check it and return early outside that window.
     */
    private var binding: HomeNeighborhoodFragmentBinding? = null
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var checklistViewModel: NeighborhoodChecklistViewModel
    /**
     * Created with the fragment, so it outlives each view; it can only be clicked after onCreate
     * has set homeViewModel.
     */
    private val kingKongAdapter = NeighborhoodKingKongAdapter { item ->
        homeViewModel.handle(HomeIntent.KingKongClicked(item))
    }
    private val bannerAdapter = NeighborhoodBannerAdapter { banner ->
        homeViewModel.handle(HomeIntent.BannerClicked(banner))
    }
    /**
     * Holds the banner list last handed to the banner view, compared by equality so setDatas runs
     * only when the content changes, not on every state emission.
     */
    private var lastBanners: List<HomeBanner>? = null
    /**
     * True while a requested tab, from the arguments or requestTab, has not yet been matched and
     * consumed.
     */
    private var routeRequested = false
    /**
     * Refreshes the date label whenever the system date, time or time zone changes while the
     * fragment is started.
     */
    private val dateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = updateDate()
    }

    /**
     * Lets the base class use homeViewModel; reading it before onCreate throws because the field
     * is lateinit.
     */
    override val viewModel: CommonViewModel get() = homeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val owner = this
        val appContext = requireActivity().application
        // Builds HomeViewModel with the application; other model classes are rejected
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Accepts HomeViewModel or any of its supertypes; any other class fails fast with
                // the message below.
                check(modelClass.isAssignableFrom(HomeViewModel::class.java)) {
                    "Unsupported ViewModel class ${modelClass.name}."
                }
                return checkNotNull(modelClass.cast(HomeViewModel(appContext))) { "Create ViewModel failed." }
            }
        }
        homeViewModel = ViewModelProvider(owner, factory)
            .get(HomeViewModel::class.java)
        // Uses the default factory, scoped to this fragment like homeViewModel.
        checklistViewModel = ViewModelProvider(owner).get(NeighborhoodChecklistViewModel::class.java)
        // A missing arguments bundle yields null, which `== true` turns into false.
        routeRequested = arguments?.let {
            it.containsKey("home_tab_id") || it.containsKey("home_tab_name")
        } == true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = HomeNeighborhoodFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = checkNotNull(binding)
        // 204 of 255 is about 80% opacity; mutate keeps the change off other views that share the
        // same drawable state.
        b.livePendingBadge.background.mutate().alpha = 204
        val liveShadowColor = Color.rgb(240, 165, 0)
        b.liveCardShadow.applyLiveShadow(
            Color.WHITE, liveShadowColor, corner(18.692f), 24.923f, 10.385f,
        )
        b.liveBadge.applyLiveShadow(
            Color.rgb(255, 59, 48), Color.rgb(255, 59, 48), ShapeAppearanceModel.PILL, 10.385f, 4.154f,
        )
        (b.liveCardShadow.parent as ViewGroup).apply {
            clipChildren = false
            clipToPadding = false
        }

        // The title is the application's label from its manifest.
        b.title.text = requireContext().applicationInfo.loadLabel(requireContext().packageManager)

        b.banner.apply {
            setAdapter(bannerAdapter)
            setIndicator(CircleIndicator(context))
            addBannerLifecycleObserver(viewLifecycleOwner)
        }
        // Four columns, so eight items fill two rows.
        b.kingKongs.layoutManager = GridLayoutManager(b.kingKongs.context, 4)
        b.kingKongs.adapter = kingKongAdapter
        // No item animator, so submitList updates redraw in place without change animations.
        b.kingKongs.itemAnimator = null
        // Combining status bars and display cutout gives the larger top inset; it becomes the
        // refresh layout's top margin, and the insets are returned unconsumed for other views.
        ViewCompat.setOnApplyWindowInsetsListener(b.root) { _, insets ->
            val top = insets.getInsets(
                WindowInsetsCompat.Type.statusBars() or
                    WindowInsetsCompat.Type.displayCutout(),
            ).top
            b.refresh.updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = top }
            insets
        }
        // Forces a dispatch so the listener runs even if insets were already applied before it was
        // set.
        ViewCompat.requestApplyInsets(b.root)
        // Pull-to-refresh only starts when the scroll view is already at its top.
        b.refresh.setOnChildScrollUpCallback { _, _ -> b.scroll.canScrollVertically(-1) }
        // Only the Refresh action is handled; it refreshes home, checklist and the host activity
        // if it implements HomeHostEventCallback.
        b.refresh.setOnRefreshLoadListener { action ->
            if (action == KitRefreshLoadLayout.RefreshLoadAction.Refresh) {
                homeViewModel.handle(HomeIntent.PullToRefresh)
                checklistViewModel.refresh()
                (activity as? HomeHostEventCallback)?.onHomePullToRefresh()
            }
        }
        b.retry.setOnClickListener { homeViewModel.handle(HomeIntent.RetryClicked) }
        b.calendar.setOnClickListener {
            Aster.build("/assistant/calendar").navigate(requireContext())
        }
        b.conversion.setOnClickListener {
            Aster.build("/assistant/conversion").navigate(requireContext())
        }
        b.assistant.setOnClickListener { openMainTab("ASSISTANT") }
        b.checklist.setOnClickListener { checklistViewModel.open() }
        // Renders current values synchronously so the first frame is filled before the collectors
        // start.
        render(homeViewModel.uiState.value)
        renderChecklist(checklistViewModel.state.value)
        // repeatOnLifecycle cancels these collectors on stop and relaunches them on start, so
        // state is re-rendered after each return.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { homeViewModel.uiState.collect(::render) }
                launch { homeViewModel.effect.collect(this@NeighborhoodHomeFragment::handleNeighborhoodHomeEffect) }
                launch { checklistViewModel.state.collect(::renderChecklist) }
                launch { checklistViewModel.effect.collect(::handleChecklistEffect) }
            }
        }
        // Sent on every view creation, including when the view is rebuilt from the back stack.
        homeViewModel.handle(HomeIntent.PageStarted)
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_DATE_CHANGED)
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        // Registered on each start and unregistered in onStop; the pair must stay balanced, since
        // unregistering a receiver that is not registered throws.
        ContextCompat.registerReceiver(
            requireContext(),
            dateReceiver,
            filter,
            ContextCompat.RECEIVER_EXPORTED,
        )
    }

    override fun onStop() {
        requireContext().unregisterReceiver(dateReceiver)
        super.onStop()
    }

    /**
     * Safe to call after the view is gone: a null binding makes it a no-op.
     */
    private fun updateDate() {
        binding?.date?.text = SimpleDateFormat("M月d日，EEEE", Locale.CHINA).format(Date())
    }

    /**
     * Each resume reloads home and checklist data, refreshes the date and retries a pending tab
     * route now that isResumed is true.
     */
    override fun onResume() {
        super.onResume()
        homeViewModel.handle(HomeIntent.PageResumed)
        checklistViewModel.refresh()
        updateDate()
        resolveRequestedTab(homeViewModel.uiState.value)
    }

    /**
     * Replaces any earlier request: both keys are cleared, a name is kept only if non-blank after
     * trimming, and routeRequested mirrors whether anything remains. It resolves at once only when
     * resumed; otherwise onResume or the next render does it.
     */
    fun requestTab(tabId: Long?, tabName: String?) {
        val args = arguments ?: Bundle()
        args.remove("home_tab_id")
        args.remove("home_tab_name")
        tabId?.let { args.putLong("home_tab_id", it) }
        tabName?.trim()?.takeIf { it.isNotEmpty() }?.let { args.putString("home_tab_name", it) }
        arguments = args
        routeRequested = tabId != null || !tabName.isNullOrBlank()
        if (::homeViewModel.isInitialized && isResumed) resolveRequestedTab(homeViewModel.uiState.value)
    }

    /**
     * Matches a tab by id or exact name. "GOODS" in any case counts even without a matching tab.
     * With no match the request stays pending so a later render with loaded tabs can catch it;
     * once matched, both keys are removed, and only a product tab or GOODS navigates.
     */
    private fun resolveRequestedTab(state: HomeUiState) {
        if (!routeRequested || !isResumed) return
        val args = arguments ?: return
        // containsKey is checked because getLong returns 0 for a missing key, which could match a
        // tab with id 0.
        val requestedId = args.takeIf { it.containsKey("home_tab_id") }?.getLong("home_tab_id")
        val requestedName = args.getString("home_tab_name")
        val target = state.tabs.firstOrNull {
            requestedId?.let { id -> it.id == id } == true ||
                requestedName?.let { name -> it.name == name } == true
        }
        val goods = requestedName.equals("GOODS", ignoreCase = true)
        if (target == null && !goods) return
        routeRequested = false
        args.remove("home_tab_id")
        args.remove("home_tab_name")
        if (target?.isProduct == true || goods) openMainTab("GOODS")
    }

    /**
     * Opens the main screen with the given tab name as a route extra.
     */
    private fun openMainTab(name: String) {
        Aster.build("/app/main")
            .putString("home_tab_name", name)
            .navigate(requireContext())
    }

    private fun render(state: HomeUiState) {
        val b = binding ?: return
        // Retry shows for a blocking error or any section error.
        b.retry.isVisible = state.blockingError != null || state.sectionErrors.isNotEmpty()
        // Called on every emission that is not refreshing, so the spinner stops whenever a refresh
        // ends, successfully or not.
        if (!state.isRefreshing) b.refresh.finishRefresh()
        b.banner.isVisible = state.banners.isNotEmpty()
        if (lastBanners != state.banners) {
            lastBanners = state.banners
            b.banner.setDatas(state.banners)
        }
        kingKongAdapter.submitList(state.kingKongs)
        b.kingKongs.isVisible = state.kingKongs.isNotEmpty()
        b.liveCardShadow.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            // A 16 dp gap only when banners show without the grid; at density 3 that is 48 px.
            topMargin = if (state.banners.isNotEmpty() && state.kingKongs.isEmpty()) {
                (16 * resources.displayMetrics.density).roundToInt()
            } else {
                0
            }
        }
        val liveDisplay = state.liveDisplay
        // LIVING uses the first living entry, PENDING the pending one, HIDDEN nothing.
        val live = when (liveDisplay.state) {
            HomeLiveDisplayState.LIVING -> liveDisplay.livingLives.firstOrNull()
            HomeLiveDisplayState.PENDING -> liveDisplay.pendingLive
            HomeLiveDisplayState.HIDDEN -> null
        }
        // Playing needs an actual live item; pending shows the card even if pendingLive is null.
        val livePlaying = liveDisplay.state == HomeLiveDisplayState.LIVING && live != null
        val livePending = liveDisplay.state == HomeLiveDisplayState.PENDING
        b.liveCardShadow.isVisible = livePlaying || livePending
        b.liveBadge.isVisible = livePlaying
        b.livePendingBadge.isVisible = livePending
        b.liveAction.setText(
            if (livePending) R.string.home_neighborhood_live_pending else R.string.home_neighborhood_live_action,
        )
        b.liveTitle.text = live?.name?.takeIf { it.isNotBlank() }
        b.liveCover.loadMedia(live?.coverUrl?.takeIf { it.isNotBlank() })
        // The listener is removed when not playing; isClickable is set afterwards because
        // setOnClickListener marks the view clickable even for a null listener.
        b.liveCard.setOnClickListener(
            if (livePlaying) View.OnClickListener { homeViewModel.handle(HomeIntent.LiveClicked(live)) } else null,
        )
        b.liveCard.isClickable = livePlaying
        // Tabs may arrive after the request, so each render retries the route.
        resolveRequestedTab(state)
    }

    /**
     * Replaces the background with a rounded MaterialShapeDrawable that draws its own shadow; dp
     * values are converted with the screen density.
     */
    private fun View.applyLiveShadow(
        background: Int,
        shadow: Int,
        corner: CornerSize,
        radiusDp: Float,
        verticalDp: Float,
    ) {
        val density = resources.displayMetrics.density
        // Padding is saved before the background is swapped and restored afterwards, because
        // setting a background can reset the view's padding.
        val horizontalPadding = paddingStart
        val topPadding = paddingTop
        val endPadding = paddingEnd
        val bottomPadding = paddingBottom
        this.background = MaterialShapeDrawable(
            ShapeAppearanceModel.builder().setAllCornerSizes(corner).build(),
        ).apply {
            fillColor = ColorStateList.valueOf(background)
            // Compat mode ALWAYS makes the drawable paint the shadow itself on every API level, so
            // the colored shadow appears.
            setShadowCompatibilityMode(MaterialShapeDrawable.SHADOW_COMPAT_MODE_ALWAYS)
            setShadowColor(shadow)
            setShadowRadius((radiusDp * density).roundToInt())
            setShadowVerticalOffset((verticalDp * density).roundToInt())
        }
        setPaddingRelative(horizontalPadding, topPadding, endPadding, bottomPadding)
    }

    /**
     * Converts a dp corner radius to pixels, e.g. 18.692 dp at density 2 is about 37.4 px.
     */
    private fun corner(value: Float): CornerSize {
        val pixels = value * resources.displayMetrics.density
        return AbsoluteCornerSize(pixels)
    }

    private fun renderChecklist(state: NeighborhoodChecklistViewModel.State) {
        val b = binding ?: return
        val summary = state.summary
        b.checklistTitle.text = summary?.title
            ?: getString(R.string.home_neighborhood_checklist)
        // The first matching case wins: failure, then first load, then empty, then complete, then
        // progress. A summary with 0 of 0 counts as complete.
        b.checklistStatus.text = when {
            state.failed -> getString(R.string.home_neighborhood_checklist_error)
            state.loading && summary == null -> getString(R.string.home_neighborhood_checklist_loading)
            summary == null -> getString(R.string.home_neighborhood_checklist_empty)
            summary.completedCount == summary.totalCount ->
                getString(R.string.home_neighborhood_checklist_complete)
            else -> getString(
                R.string.home_neighborhood_checklist_progress,
                summary.completedCount,
                summary.totalCount,
            )
        }
        b.checklistProgress.isVisible = summary != null
        // The max is kept at least 1 so a summary with zero items still has a valid bar range.
        b.checklistProgress.max = summary?.totalCount?.coerceAtLeast(1) ?: 1
        b.checklistProgress.progress = summary?.completedCount ?: 0
        // Only the first three unfinished items are listed; rows without an item are hidden.
        val unfinished = (summary?.unfinishedItems ?: emptyList()).take(3)
        listOf(b.checklistItem1, b.checklistItem2, b.checklistItem3).forEachIndexed { index, view ->
            val item = unfinished.getOrNull(index)
            view.isVisible = item != null
            view.text = item?.let { "· $it" }
        }
        // For example, 10 total, 4 done and 3 listed leaves 3 more; a negative result is hidden
        // and shown as 0.
        val remaining = (summary?.totalCount ?: 0) - (summary?.completedCount ?: 0) -
            unfinished.size
        b.checklistRemaining.isVisible = remaining > 0
        b.checklistRemaining.text = getString(
            R.string.home_neighborhood_checklist_remaining,
            remaining.coerceAtLeast(0),
        )
        // The card cannot be tapped while loading, so open runs against loaded data.
        b.checklist.isEnabled = !state.loading
    }

    /**
     * Open navigates to the checklist record and marks the entry as coming from home; Deleted only
     * shows a short toast.
     */
    private fun handleChecklistEffect(effect: NeighborhoodChecklistViewModel.Effect) {
        when (effect) {
            is NeighborhoodChecklistViewModel.Effect.Open -> Aster.build("/assistant/checklist")
                .putString("record_id", effect.id)
                .putBoolean("from_home", true)
                .navigate(requireContext())
            NeighborhoodChecklistViewModel.Effect.Deleted -> Toast.makeText(
                requireContext(),
                R.string.home_neighborhood_checklist_gone,
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    override fun onDestroyView() {
        // The adapter and scroll callback outlive or capture the old view, so they are detached;
        // lastBanners is reset so the next view receives banner data again.
        binding?.kingKongs?.adapter = null
        binding?.refresh?.setOnChildScrollUpCallback(null)
        binding = null
        lastBanners = null
        super.onDestroyView()
    }
}
