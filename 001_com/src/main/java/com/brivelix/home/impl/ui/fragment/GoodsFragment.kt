/*
 * Shows a two-column paged grid of neighborhood goods inside a pull-to-refresh layout, with a
 * full-width status row above the goods and a load-state footer below them. onCreate builds the
 * GoodsViewModel, and onViewCreated wires the adapters, insets and listeners, then starts
 * collectors tied to the view lifecycle. Paging load states, page updates and login changes all
 * lead to updateLoadingState, which sets the login button, the footer and the status row from the
 * cached load states. The binding and those cached states exist only between onCreateView and
 * onDestroyView.
 */
package com.brivelix.home.impl.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.common.ui.CommonFragment
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.home.impl.databinding.HomeGoodsFragmentBinding
import com.brivelix.home.impl.ui.adapter.HomeFeedEmptyAdapter
import com.brivelix.home.impl.ui.adapter.HomeFeedLoadStateAdapter
import com.brivelix.home.impl.ui.adapter.NeighborhoodGoodsAdapter
import com.brivelix.home.impl.viewmodel.GoodsViewModel
import com.brivelix.kit.view.refresh.KitRefreshLoadLayout
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class GoodsFragment : CommonFragment<CommonViewModel>() {

    /**
     * Backed by the lateinit goodsViewModel, so reading it before onCreate throws.
     */
    override val viewModel: CommonViewModel
        get() = goodsViewModel

    lateinit var goodsViewModel: GoodsViewModel
        private set

    /**
     * The adapters are created with the fragment rather than the view, so paged items survive a
     * view being destroyed and recreated; both retry callbacks retry the goods paging load.
     */
    val goodsAdapter = NeighborhoodGoodsAdapter { product ->
        goodsViewModel.onProductClicked(product)
    }
    private val emptyAdapter = HomeFeedEmptyAdapter { goodsAdapter.retry() }
    private val footerAdapter = HomeFeedLoadStateAdapter { goodsAdapter.retry() }

    private var binding: HomeGoodsFragmentBinding? = null

    /**
     * Null means no load state has arrived yet, and updateLoadingState treats that as still
     * loading.
     */
    var latestLoadStates: CombinedLoadStates? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val application = requireActivity().application
        goodsViewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                // The factory only builds GoodsViewModel from the application; any other requested
                // class fails with an error.
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    if (!modelClass.isAssignableFrom(GoodsViewModel::class.java)) {
                        error("Unsupported ViewModel class ${modelClass.name}.")
                    }
                    return modelClass.cast(GoodsViewModel(application))
                        ?: error("Create ViewModel failed.")
                }
            },
        ).get(GoodsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = HomeGoodsFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = checkNotNull(binding)
        val recyclerView = binding.list

        recyclerView.adapter = ConcatAdapter(emptyAdapter, goodsAdapter, footerAdapter)
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2).apply {
            // Goods take one column; the empty state and the footer span the full row.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // The range test picks out goods rows. For example, with one status row and 10
                // goods, positions 1 to 10 take one column, while positions 0 and 11 take
                // spanCount, the whole row.
                override fun getSpanSize(position: Int): Int {
                    return when {
                        position >= emptyAdapter.itemCount &&
                            position < emptyAdapter.itemCount + goodsAdapter.itemCount -> 1

                        else -> spanCount
                    }
                }
            }
        }
        recyclerView.itemAnimator = null
        // The content's top margin follows the status bar and display cutout inset, and the insets
        // are returned unconsumed; the requestApplyInsets call below triggers the first pass.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            binding.content.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = insets.getInsets(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()).top
            }
            insets
        }
        ViewCompat.requestApplyInsets(binding.root)
        binding.refresh.apply {
            // Pull-to-refresh can start only when the list cannot scroll further up.
            setOnChildScrollUpCallback { _, _ ->
                binding.list.canScrollVertically(-1)
            }
            // Only the Refresh action reloads; appending more pages is left to paging.
            setOnRefreshLoadListener { action ->
                if (action == KitRefreshLoadLayout.RefreshLoadAction.Refresh) {
                    goodsAdapter.refresh()
                }
            }
        }
        binding.login.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                Aster.resolve(AuthCapability::class.java)?.startLogin(requireContext())
            }
        }
        // Shows the loading row before any load state arrives.
        emptyAdapter.submitLoading()

        viewLifecycleOwner.lifecycleScope.launch {
            // These collectors run only while the view is at least STARTED and restart each time
            // it is started again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    goodsViewModel.effect.collect { effect ->
                        handleNeighborhoodHomeEffect(effect)
                    }
                }
                launch {
                    goodsAdapter.loadStateFlow.collectLatest { loadStates ->
                        latestLoadStates = loadStates
                        updateLoadingState()
                    }
                }
                launch {
                    goodsAdapter.onPagesUpdatedFlow.collect {
                        updateLoadingState()
                    }
                }
                launch {
                    // Without a resolved AuthCapability, login changes are not observed.
                    val loginState = Aster.resolve(AuthCapability::class.java)?.loginState()
                        ?: return@launch
                    loginState.collect {
                        updateLoadingState()
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // New paging data is submitted only while the view is resumed.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                goodsViewModel.products.collectLatest { pagingData ->
                    goodsAdapter.submitData(pagingData)
                }
            }
        }
    }

    fun updateLoadingState() {
        val binding = binding
        if (binding != null) {
            val isLoggedIn = Aster.resolve(AuthCapability::class.java)?.isLoggedIn() == true
            binding.login.isVisible = !isLoggedIn

            latestLoadStates?.let { states -> footerAdapter.loadState = states.append }

            // The branches are checked in order: logged out hides the status row, then so does
            // having any goods. With the repository available and no refresh error, the row shows
            // loading while states are null or loading, else empty. Everything else shows the
            // error row. For example, logged in with zero goods and a finished refresh shows the
            // empty row.
            if (!isLoggedIn) {
                emptyAdapter.submitHidden()
            } else if (goodsAdapter.itemCount > 0) {
                emptyAdapter.submitHidden()
            } else if (goodsViewModel.isRepositoryAvailable && latestLoadStates?.refresh !is LoadState.Error) {
                if (latestLoadStates == null || latestLoadStates?.refresh is LoadState.Loading) {
                    emptyAdapter.submitLoading()
                } else {
                    emptyAdapter.submitEmpty()
                }
            } else {
                emptyAdapter.submitError()
            }

            // Ends the refresh indicator once refresh is not loading, including when no states
            // have arrived.
            if (latestLoadStates?.refresh !is LoadState.Loading) {
                binding.refresh.finishRefresh()
            }
        }
    }

    /**
     * Detaching the adapter and the scroll callback releases view references. Clearing
     * latestLoadStates makes the next view start from the loading state.
     */
    override fun onDestroyView() {
        binding?.list?.adapter = null
        binding?.refresh?.setOnChildScrollUpCallback(null)
        binding = null
        latestLoadStates = null
        super.onDestroyView()
    }
}
